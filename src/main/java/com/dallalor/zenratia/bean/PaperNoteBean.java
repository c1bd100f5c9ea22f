package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class PaperNoteBean {

    /**
     * body :
     * now_num : 1
     * station :
     * question_num : 2
     * course : 综合管理
     * noteID : 21
     * contentID : 17107
     * title : 2018年浙江专升本<br/>
     * province : 台湾省
     * content : <br/>
     * cardID :
     * img : []
     */

    public String body;
    public String station;
    /**
     * question_num is the only int; img is a list and the rest are Strings.
     */
    public int question_num;
    public String course;
    public String noteID;
    public String contentID;
    public String title;
    public String province;
    public String content;
    public String cardID;
    public ArrayList<String> img;

}
