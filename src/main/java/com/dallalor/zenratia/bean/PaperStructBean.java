/*
 * Describes a paper's layout for one card: identity fields, an allowExp pair, the total paperScore
 * and an ordered list of PaperStructInfo sections. As the sample's structure array shows, each
 * section has its own headline, score map and question ids.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class PaperStructBean {

    /**
     * paperID : test_paperID_1
     * mold : model
     * allowExp : 0
     * allowExpNum : 0
     * title : 张三同学的试卷
     * description : 这是一个试题说明
     * paperScore : 72
     * paperStoreID : test_paperStoreID_2
     * cardID : 1592318195828
     * structure : [{"structureID":"80923elskk","paperID":"test_paperID_1","headline":"一、单选题","replenish":"(此题1.5分)","score":{"all":120,"single":30,"multiple":50,"compile":40,"judge":0,"analysis":0,"cloze":0,"judgeAndop":0,"opAndjudge":0},"questions":[901525356,2993692776,2147334552,A01,B01,C01,D04]},{"structureID":"45667gjhklsasd","paperID":"test_paperID_1","headline":"二、多选题","replenish":"(此题1.5分)","score":{"all":120,"single":30,"multiple":50,"compile":40,"judge":0,"analysis":0,"cloze":0,"judgeAndop":0,"opAndjudge":0},"questions":[901525356,2147334552,3681051449,3681543609,3865244660,A01,A02,A03,B01,B03,E01]},{"structureID":"4837yhlyao","paperID":"test_paperID_1","headline":"三、简答题","replenish":"(此题1.5分)","score":{"all":120,"single":30,"multiple":50,"compile":40,"judge":0,"analysis":0,"cloze":0,"judgeAndop":0,"opAndjudge":0},"questions":[3531220146,3681051449,A04,A05,C03,D02]},{"structureID":"747usyiasd","paperID":"test_paperID_1","headline":"四、分析题","replenish":"(此题1.5分)","score":{"all":120,"single":30,"multiple":50,"compile":40,"judge":0,"analysis":0,"cloze":0,"judgeAndop":0,"opAndjudge":0},"questions":[1879476360,901525356,2397142487,2993692776,2147334552,3250694850,3861951669,A01,A02,B01,B02,B05,B06,C01,C02,D05]},{"structureID":"98775hhlsdao","paperID":"test_paperID_1","headline":"五、判断题","replenish":"(此题1.5分)","score":{"all":120,"single":30,"multiple":50,"compile":40,"judge":0,"analysis":0,"cloze":0,"judgeAndop":0,"opAndjudge":0},"questions":[1879476360,901525356,2397142487,2993692776,2147334552,3250694850,3861951669,A01,A02,B01,B02,B05,B06,C01,C02,D03]}]
     */

    public String paperID;
    public String mold;
    /**
     * Boxed, so allowExp and allowExpNum stay null when unset, whereas PaperListBean uses ints
     * that default to 0.
     */
    public Integer allowExp;
    public Integer allowExpNum;
    public String title;
    public String description;
    /**
     * An int, unlike the string score fields of CardPaperBean; the sample shows 72.
     */
    public int paperScore;
    public String paperStoreID;
    /**
     * ArrayList keeps the array's order, so sections keep their headline sequence, e.g. 一、单选题
     * before 二、多选题 in the sample.
     */
    public ArrayList<PaperStructInfo> structure;
    /**
     * A string, e.g. 1592318195828 in the sample.
     */
    public String cardID;


}
