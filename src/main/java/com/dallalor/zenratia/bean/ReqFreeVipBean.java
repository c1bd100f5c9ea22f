/*
 * Request whose cause starts as newly, with a province and Integer course ids.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqFreeVipBean extends ReqBaseBean {
    public String cause="newly";
    public int province;
    public ArrayList<Integer> course;
}
