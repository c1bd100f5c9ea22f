package com.dallalor.zenratia.bean;

public class ExerciseWrongBean {

    /**
     * contentID : 17107
     * course : 综合管理
     * province : 台湾省
     * station :
     * cardID :
     * noteID :
     * content : <br/>
     * title : 2018年浙江专升本<br/>
     * wrong_num : 1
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
     * wrong_num is the only int; every other field is a String, even contentID.
     */
    public int wrong_num;
    public String body;

}
