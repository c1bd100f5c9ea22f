/*
 * Holds one pricing option: a count num, a price string, two double amounts and a fee rate. In the
 * sample, rate 0.05 matches rateText 每月手续费5.0%.
 */
package com.dallalor.zenratia.bean;

public class HbfqBean {

    /**
     * hbfqBearer : 0
     * num : 3
     * price : 185
     * priceByFee : 62
     * priceByInitial : 61.4
     * rate : 0.05
     * rateText : 每月手续费5.0%
     */

    public int hbfqBearer;
    public int num;
    public String price;
    public double priceByFee;
    public double priceByInitial;
    public double rate;
    public String rateText;

    /**
     * Prints price unquoted even though it is a String; rateText is quoted.
     */
    @Override
    public String toString() {
        return "HbfqBean{" +
                "hbfqBearer=" + hbfqBearer +
                ", num=" + num +
                ", price=" + price +
                ", priceByFee=" + priceByFee +
                ", priceByInitial=" + priceByInitial +
                ", rate=" + rate +
                ", rateText='" + rateText + '\'' +
                '}';
    }
}
