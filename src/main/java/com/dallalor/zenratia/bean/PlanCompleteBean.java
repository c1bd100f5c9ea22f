/*
 * Holds one date and its 0 or 1 completion flag.
 */
package com.dallalor.zenratia.bean;

public class PlanCompleteBean {
    public String date;//2019-01-04",
    public int isComplete;//: 0 （0未做 1已做）
}
