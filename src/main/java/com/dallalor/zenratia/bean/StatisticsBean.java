/*
 * One statistics row: name, station, question and right counts, useTime and a days string.
 */
package com.dallalor.zenratia.bean;

public class StatisticsBean {
    public String name;//": "2",
        public String station;//": "2",
        public int questionNum;//": 100,
        public int rightNum;//": 78,
        public int useTime;//": 1200,
        /**
         * YYYY-mm-dd
         */
        public String days;
}
