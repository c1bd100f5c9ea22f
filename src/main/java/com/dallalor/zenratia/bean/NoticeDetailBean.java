package com.dallalor.zenratia.bean;

public class NoticeDetailBean {


    /**
     * noticeID : 115
     * optType : ZXXX
     * noticeTitle : 2018年普通专升本第一次周测（二）
     * noticeContent : >答题说明：a
     * publishTime : 2018-01-03 14:01:51
     * noticeStatus : 4
     */

    public String noticeID;
    public String optType;
    public String noticeTitle;
    public String noticeContent;
    public String inputUserName;
    public String publishTime;
    /**
     * noticeStatus is a String even though the sample value 4 is numeric.
     */
    public String noticeStatus;

}
