/*
 * Holds a title and a station with an int count.
 */
package com.dallalor.zenratia.bean;

public class StationStatisticsBean {
    public String title;
    public String station;
    public int count;

}
