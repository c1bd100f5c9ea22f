package com.dallalor.zenratia.bean;

public class ExerciseCollectBean {

    /**
     * contentID : 17107
     * course : 综合管理
     * province : 台湾省
     * station :
     * cardID :
     * noteID :
     * content : <br/>
     * title : 2018年浙江专升本<br/>
     * collect_num : 1
     * body :
     */

    public String contentID;
    public String course;
    public String province;
    public String station;
    public String cardID;
    public String noteID;
    public String content;
    public String title;
    /**
     * collect_num is the only int; every other field is a String, even numeric IDs like contentID.
     */
    public int collect_num;
    public String body;

}
