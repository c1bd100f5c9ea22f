/*
 * Pairs a question ID with its Integer result code, which may be null.
 */
package com.dallalor.zenratia.bean;

public class AnswerResultBean {
    public String questionID;
    public Integer result;
}
