/*
 * Holds a review action and a BodyBean that locates the content by card, course, province, store
 * id, knowledge path and type.
 */
package com.dallalor.zenratia.bean;

public class ReviewBean {

    /**
     * action : open
     * body : {"cardID":"0303020101","course":"行政执法","province":"山东","paperStoreID":"2","knowledge":"行政执法/依法行政/","type":1}
     */
    public String action;
    public BodyBean body;

    @Override
    public String toString() {
        // Appends body through BodyBean.toString, or the text null when body is null.
        return "ReviewBean{" +
                "action='" + action + '\'' +
                ", body=" + body +
                '}';
    }

    public static class BodyBean {
        /**
         * cardID : 0303020101
         * course : 行政执法
         * province : 山东
         * paperStoreID : 2
         * knowledge : 行政执法/依法行政/
         * type : 1
         */

        public String cardID;
        public String course;
        public String province;
        public String paperStoreID;
        public String knowledge;
        /**
         * An int, e.g. 1 in the sample.
         */
        public int type;

        @Override
        public String toString() {
            // Strings are single-quoted and type is not, e.g. BodyBean{cardID='0303020101', ...,
            // type=1}.
            return "BodyBean{" +
                    "cardID='" + cardID + '\'' +
                    ", course='" + course + '\'' +
                    ", province='" + province + '\'' +
                    ", paperStoreID='" + paperStoreID + '\'' +
                    ", knowledge='" + knowledge + '\'' +
                    ", type=" + type +
                    '}';
        }
    }
}
