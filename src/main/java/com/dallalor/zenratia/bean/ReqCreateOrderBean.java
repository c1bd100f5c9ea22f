/*
 * Order request; trade_type starts as APP, and the Integer month and pack stay null unless set.
 */
package com.dallalor.zenratia.bean;

public class ReqCreateOrderBean extends ReqBaseBean{
    public int province;
    public int course;
    public String grade;
    public Integer month;
    public Integer pack;
    public String payType;
    public String trade_type="APP";
}
