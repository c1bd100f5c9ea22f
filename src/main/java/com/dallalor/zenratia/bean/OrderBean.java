/*
 * Serializable order: province, DataBean courses, type, nullable Integer month and pack, and
 * orderID and money strings.
 */
package com.dallalor.zenratia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderBean implements Serializable {
    public String provinceID;
    public String provinceName;
    public ArrayList<DataBean> courses;
    public String type;
    public Integer month;
    public Integer pack;
    public String orderID;
    public String money;

}
