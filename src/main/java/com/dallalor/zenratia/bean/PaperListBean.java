/*
 * Holds one paper list entry: store id, title, province, mold, description, a card result in card
 * and aggregate statistics. PaperListInfoBean wraps pages of these.
 */
package com.dallalor.zenratia.bean;

public class PaperListBean {

    /**
     * card : {"cardID":"17110","contentID":"5740","cardScore":"1.25","question_num":4,"right_num":2,"complete_time":1573814304}
     * paperStoreID : 5748
     * coruse : 综合管理
     * title : 2019中华工商联合会面试题试题（一）<br/>
     * province : 北京市
     * mold : 面试题试卷
     * statistics : {"max":"93.75","avg":"38","count":0}
     * allowExp : 1
     * allowExpNum : 1
     */

    public PaperCardBean card;
    public String paperStoreID;
    public String coruse;
    public String title;
    public String province;
    public String description;
    public String mold;
    public PaperStatisticsBean statistics;
    /**
     * Primitive ints, so absent allowExp values read as 0.
     */
    public int allowExp;
    public int allowExpNum;


    public static class PaperCardBean {
        public String cardID;
        public String contentID;
        public String cardScore;
        public int question_num;
        public int right_num;
        /**
         * A long, e.g. 1573814304 in the sample.
         */
        public long complete_time;
    }

    public static class PaperStatisticsBean {
        /**
         * Max and avg stay strings, e.g. "93.75", while count is an int.
         */
        public String max;
        public String avg;
        public int count;
    }
}
