/*
 * Pairs a cardID with its list of PaperQuestionItemBean questions.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ExerciseListInfo {
    public String cardID;
    public ArrayList<PaperQuestionItemBean> questions;
}
