/*
 * Holds a paper's scoring summary for one card: scores, times, rank, a rank list and the paper's
 * sections.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class CardPaperBean {

    /**
     * paperScore : 54
     * rank : 3
     * avgUseTime : 8447
     * useTime : 6775
     * cardID : 1592319051623
     * avgScore : 35分
     * cardScore : 70分
     * paperStoreID : test_paperStoreID_2
     * paperID : 1
     */

    public int paperScore;
    public int rank;
    public long avgUseTime;
    public long useTime;
    public String cardID;
    /**
     * Score strings may carry a unit suffix, as in the sample 35分, so strip it before treating
     * them as numbers.
     */
    public String avgScore;
    public String cardScore;
    public String paperStoreID;
    public String paperID;
    public ArrayList<RankUserBean> rankList;
    public ArrayList<PaperStructInfo> structure;
    public String description;
    public String maxScore;
    public String mold;
    public String title;


}
