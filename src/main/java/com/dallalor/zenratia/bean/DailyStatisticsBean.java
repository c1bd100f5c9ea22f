/*
 * Groups an overall StatisticsBean with per-station StatisticsBean entries.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class DailyStatisticsBean {
   public StatisticsBean all;
   public ArrayList<StatisticsBean> station;



}
