package com.dallalor.zenratia.bean;

import java.io.Serializable;

/**
 * A city in the picker, grouped under type or, when type is empty, the first letter of pinyin.
 */
public class CityBean implements Serializable, Comparable<CityBean> {
    public String city;
    public String pinyin;
    public String type;

    @Override
    public int compareTo(CityBean o) {
        return pinyin.compareToIgnoreCase(o.pinyin);
    }
}
