/*
 * Holds a membership grade and expiration, plus selectable province and course lists of DataBean.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class MemberBean {

    /**
     * grade : 注册会员
     * province : [{"id":"1","name":"湖南省"},{"id":"2","name":"湖北省","isSelected":true}]
     * course : [{"id":"1","name":"会计"},{"id":"2","name":"护理"},{"id":"3","name":"药学"}]
     * expiration : 2017-10-15
     */

    public String grade;
    public String expiration;
    public ArrayList<DataBean> province;
    public ArrayList<DataBean> course;

    @Override
    public String toString() {
        // Lists are wrapped in quotes and printed through ArrayList.toString, which calls
        // DataBean.toString for each entry, e.g. province='[DataBean{, id='1', ...}]'.
        return "MemberBean{" +
                "grade='" + grade + '\'' +
                ", province='" + province + '\'' +
                ", course='" + course + '\'' +
                ", expiration='" + expiration + '\'' +
                '}';
    }
}
