package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class AnswerCardResultBean {

    /**
     * question_num : 1
     * right_num : 0
     * station : 山东
     * province : 山东
     * course : 行政执法
     * complete_time : 1582952061
     * log : [{"questionID":"0303020101","result":0}]
     * title : 张三同学的试卷
     * review : {"action":"open","body":{"cardID":"0303020101","course":"行政执法","province":"山东","paperStoreID":"2","knowledge":"行政执法/依法行政/","type":1}}
     * body : 开始答题
     * paper : {"paperID":"1","allowExp":1,"allowExpNum":1,"mold":"model","paperScore":10,"title":"张三同学的试卷","description":"这是一个试题说明","structure":[]}
     */

    public int question_num;
    public int right_num;
    public String station;
    public String province;
    public String course;
    /**
     * complete_time is a String here, while PaperListBean.PaperCardBean holds it as a long.
     */
    public String complete_time;
    public String title;
    public ReviewBean review;
    public String body;
    public CardPaperBean paper;
    /**
     * Each log entry pairs a questionID with its result, as in the sample.
     */
    public ArrayList<AnswerResultBean> log;

}
