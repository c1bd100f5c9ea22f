/*
 * Request holding a province, a list of course strings and a type.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqCoursePayBean {
    public String province;
    public ArrayList<String> course;
    public String type;
}
