/*
 * Holds two count and rightCount pairs, one in my and one in net.
 */
package com.dallalor.zenratia.bean;

public class ExerciseStatisticsBean {
    public ExStatisticsBean my;
    public ExStatisticsBean net;
    public static class ExStatisticsBean{
        public int count;
        public int rightCount;
    }
}
