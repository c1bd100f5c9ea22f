/*
 * Holds one order record with status, pricing and payment fields, all amounts as strings. A
 * ContentBean describes the covered province, courses, month count and expiration.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class OrderItemBean {
    public String orderID;
    public String orderType;
    public String status;
    public String provinceID;
    public String provinceName;
    public ContentBean content;
    public String realPay;
    public String discount;
    public String create_time;
    public String money;
    public String orderPrice;
    public String realPrice;
    public String payType;//: "alipay",
    public String payOrderID;//: "2018101200103605698",
    public String payTime;//: "2018-10-19 12:34:23",
    public String timeout;
    public String trade_type;

    public static class ContentBean {
        /**
         * Boxed, so a missing month stays null.
         */
        public Integer month;
        public ArrayList<String> course;
        public String expiration;
        public String province;

    }
}
