package com.dallalor.zenratia.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class ExerciseStructBean {

    /**
     * paperID : 1
     * allowExp : 1
     * allowExpNum : 1
     * mold : model
     * paperStoreID : 2
     * title : 张三同学的试卷
     * questions : [1,2,3,4,5]
     * score : {"all":110,"single":20,"multiple":20,"compile":20,"judge":20,"analysis":15,"cloze":5,"judgeAndop":5,"opAndjudge":5}
     * description : 这是一个试题说明
     * cardID : 122
     */

    public String paperID;
    public Integer allowExp;
    public Integer allowExpNum;
    public String paperStoreID;
    public String title;
    public String description;
    /**
     * questions are Integer IDs, so each must fit in a 32-bit int.
     */
    public ArrayList<Integer> questions;
    /**
     * score maps a category key such as "single" or "all" to a String value.
     */
    public HashMap<String,String> score;
    public String cardID;

}
