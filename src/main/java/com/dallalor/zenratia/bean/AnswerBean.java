/*
 * Holds one answer's text list, image list and result code; ReqSubmitAnswerBean sends a map of
 * these.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class AnswerBean {
    public ArrayList<String> answer;
    public ArrayList<String> img;
    /**
     * Integer, so an absent result stays null rather than 0.
     */
    public Integer result;

    @Override
    public String toString() {
        return "AnswerBean{" +
                "answer=" + answer +
                ", img=" + img +
                ", result=" + result +
                '}';
    }
}
