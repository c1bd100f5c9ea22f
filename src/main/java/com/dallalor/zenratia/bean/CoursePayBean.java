/*
 * Holds a price, a discount and a final price, all as strings.
 */
package com.dallalor.zenratia.bean;

public class CoursePayBean {
    public String price;
    public String discount;
    public String realPrice;
}
