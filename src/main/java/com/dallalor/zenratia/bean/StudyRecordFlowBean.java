/*
 * Holds one study record: content ids, course, province, station, title, question and right
 * counts, two long time fields and a nested ReviewBean.
 */
package com.dallalor.zenratia.bean;

public class StudyRecordFlowBean {
    public String body;
    public String cardID;
    /**
     * Long values, e.g. 1582952061-style numbers fit without overflow.
     */
    public long complete_time;
    public String contentID;
    public String course;
    public long create_time;
    public String province;
    public int question_num;
    public ReviewBean review;
    public int right_num;
    public String station;
    public String title;
    public String userID;

    @Override
    public String toString() {
        // Quotes the strings, leaves numbers bare and prints review through ReviewBean.toString,
        // or null when review is null.
        return "StudyRecordFlowBean{" +
                "body='" + body + '\'' +
                ", cardID='" + cardID + '\'' +
                ", complete_time=" + complete_time +
                ", contentID='" + contentID + '\'' +
                ", course='" + course + '\'' +
                ", create_time=" + create_time +
                ", province='" + province + '\'' +
                ", question_num=" + question_num +
                ", review=" + review +
                ", right_num=" + right_num +
                ", station='" + station + '\'' +
                ", title='" + title + '\'' +
                ", userID='" + userID + '\'' +
                '}';
    }
}
