/*
 * Holds one points event with its time and int point value.
 */
package com.dallalor.zenratia.bean;

public class ScoreRecordBean {
    public String event;
    public String time;
    public int point;

}
