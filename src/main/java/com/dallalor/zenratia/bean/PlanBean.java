/*
 * Holds a study plan: end date, per-course num values, province and reminder settings; the
 * trailing comments give sample values.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class PlanBean {
    public String end_time;//: "2018-12-29",
    public ArrayList<CourseDataBean> course;
    public int is_remind;//: 0,
    public String remind_time;//: "08:00",
    public String province_id;

    public static class CourseDataBean{
        public String course_id;
        public int num;
    }
}
