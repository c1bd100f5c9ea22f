package com.dallalor.zenratia.bean;

public class MsgPopBean {
    /**
     * msgTitle : title
     * msgContent : content
     * msgPicture : picture
     * msgUrl : http://www.baidu.com
     * areas : 湖南省,湖北省,北京市
     * closeCondition : 1
     * popupCondition : 1
     * popupLimits : 1
     * onlineTime : 2018-01-01 00:00:00
     * orderNumber : 100
     */

    public String msgTitle;
    public String msgContent;
    public String msgPicture;
    public String msgUrl;
    /**
     * areas is one comma-separated String, as in the sample, not a list.
     */
    public String areas;
    /**
     * The condition and limit fields are ints, so absent values read as 0.
     */
    public int closeCondition;
    public int popupCondition;
    public int popupLimits;
    public String onlineTime;
    public int orderNumber;
    public String ID;
    public String startTime;
    public String endTime;
    public int msgType;


}
