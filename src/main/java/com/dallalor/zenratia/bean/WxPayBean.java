/*
 * Plain holder of five string fields for a payment request, with no logic.
 */
package com.dallalor.zenratia.bean;

public class WxPayBean {
    public String prepayid;
    public String sign;
    public String timestamp;
    public String noncestr;
    public String partnerid;
}
