/*
 * Groups StudyRecordFlowBean entries under one day string.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class StatisticsFlowGroupBean {
    public String day;
    public ArrayList<StudyRecordFlowBean> flows;
}
