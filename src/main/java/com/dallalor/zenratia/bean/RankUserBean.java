/*
 * Holds a ranked user's phone, score string and long useTime.
 */
package com.dallalor.zenratia.bean;

public class RankUserBean {

    /**
     * cardScore : 70.00
     * useTime : 120
     */

    public String userPhone;
    public String cardScore;
    public long useTime;

}
