/*
 * Request pairing a province id with Integer course ids.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqProvinceCourseBean {
    public int province;
    public ArrayList<Integer> course;
}
