/*
 * Holds a daily map that keeps insertion order, a history list, and max and my StatisticsBean
 * values.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StatisticsIndexBean {
    public LinkedHashMap<String,Float> daily;
    public ArrayList<StudyRecordFlowBean> history;
    public StatisticsBean max;
    public StatisticsBean my;

}
