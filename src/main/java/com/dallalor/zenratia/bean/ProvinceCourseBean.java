/*
 * A province with its DataBean course list and a limited count that starts at 3.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ProvinceCourseBean {
    public int limited=3;
    public String id;
    public String name;
    public ArrayList<DataBean> course;

}
