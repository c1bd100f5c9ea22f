/*
 * Holds a time span as separate public day, hour, minute and second counts.
 */
package com.dallalor.core.data;

/**
 * 时间类型对象
 */
public class TimeInfo {
    public int day;
    public int hour;
    public int minutes;
    public int seconds;
}
