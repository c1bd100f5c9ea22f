/*
 * Holds a string list lable and a float list value.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class StudyRecordBean {
    public ArrayList<String> lable;
    public ArrayList<Float> value;

}
