/*
 * Tree node of knowledge points: son holds children of the same type, and count holds done and
 * total question counts.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ExerciseKnowledgeBean {
    public CountNumberBean count;
    public String course_id;
    public boolean expand;
    public String id;
    public String name;
    public ArrayList<ExerciseKnowledgeBean> son;

    public static class CountNumberBean {
       public int doneCount;
       public int questionCount;
    }
}
