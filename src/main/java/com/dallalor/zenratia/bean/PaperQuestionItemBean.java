/*
 * Holds one question with its stem, options, parse and videos, the user's note and answer, and
 * statistics; isObjective classifies it by type.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class PaperQuestionItemBean {
    public ExerciseStatisticsBean statistics;
    public NoteBean note;
    public AnswerBean cardAnswer;

    public String topid;//父级题目
    public String questionID;
    public String course;
    public String topic;
    public String stem;
    public String audio;
    public String parse;
    public ArrayList<String> options;
    public ArrayList<String> fallibility;//易错
    public ArrayList<String> reference;//参考
    public ArrayList<QuestionVideoBean> video;
    /**
     * Boxed, so index may be null.
     */
    public Integer index;
    public int type;
    public int status;
    public int collect;
    public boolean openVip;

    /**
     * True only for type 1, 2 or 3; e.g. type 4 gives false.
     */
    public boolean isObjective(){
        return type == 1 || type == 2 || type == 3;
    }
}
