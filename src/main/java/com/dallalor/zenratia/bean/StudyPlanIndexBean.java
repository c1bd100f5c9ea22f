package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class StudyPlanIndexBean {

    /**
     * total : 50
     * today : 1
     * plan : {"planTotalQuestionNum":50,"lessDays":25,"statistics":{"totalQuestionNum":2,"totalRightNum":1,"totalDays":1,"continueDays":1},"month":[{"date":"2019-01-04","isComplete":0},{"date":"2019-02-04","isComplete":1}]}
     */
    public int total;
    public int today;
    public PlanBean plan;

    /**
     * Inside this class, this nested PlanBean shadows com.dallalor.zenratia.bean.PlanBean; refer to the
     * other one by its full name here.
     */
    public static class PlanBean {


        /**
         * planTotalQuestionNum : 50
         * lessDays : 25
         * statistics : {"totalQuestionNum":2,"totalRightNum":1,"totalDays":1,"continueDays":1}
         * month : [{"date":"2019-01-04","isComplete":0},{"date":"2019-02-04","isComplete":1}]
         */
        public int planTotalQuestionNum;
        public int lessDays;
        public StatisticsPlanBean statistics;
        public ArrayList<PlanCompleteBean> month;

        }

    /**
     * A sibling of PlanBean, not nested in it, despite the indentation.
     */
    public static class StatisticsPlanBean {
            /**
             * totalQuestionNum : 2
             * totalRightNum : 1
             * totalDays : 1
             * continueDays : 1
             */
            public int totalQuestionNum;
            public int totalRightNum;
            public int totalDays;
            public int continueDays;

        }


}
