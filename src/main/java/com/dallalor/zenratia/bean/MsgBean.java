package com.dallalor.zenratia.bean;

public class MsgBean {
    /**
     * id : 1
     * title : 测试标题
     * content : 测试内容
     * publish_time : 2018-01-01 00:00:00
     * is_read : 0
     */

    public String id;
    public String title;
    public String content;
    public String publish_time;
    /**
     * is_read is an int; the sample shows 0.
     */
    public int is_read;
}
