/*
 * Holds one logistics entry as AcceptStation text and an AcceptTime string.
 */
package com.dallalor.zenratia.bean;

public class LogisticsBean {

    /**
     * AcceptStation : 安庆市|【安庆市】安庆市【大观区】的收件员 已收件
     * AcceptTime : 2017-08-15 09:53:14
     */

    public String AcceptStation;
    public String AcceptTime;
}
