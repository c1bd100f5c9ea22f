/*
 * One paper section: headline, replenish text, a score map and question ids, with question items
 * and answer results kept alongside them.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class PaperStructInfo {
    public String structureID;
    public String paperID;
    public String headline;
    public String replenish;
    public HashMap<String,String> score;
    public ArrayList<Integer> questions;
    public ArrayList<PaperQuestionItemBean> queArr;
    public ArrayList<AnswerResultBean> ansResultArr;
}
