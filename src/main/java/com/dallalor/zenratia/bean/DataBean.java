/*
 * Serializable id and name pair with a selection flag, used in the province and course lists of
 * MemberBean, OrderBean and ProvinceCourseBean.
 */
package com.dallalor.zenratia.bean;

import java.io.Serializable;

public class DataBean implements Serializable {


    public String id;
    public String name;
    public boolean isSelected;

    @Override
    public String toString() {
        return "DataBean{" +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

}
