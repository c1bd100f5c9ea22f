/*
 * Holds a video's vid, title and coverURL strings.
 */
package com.dallalor.zenratia.bean;

public class QuestionVideoBean {
    public String vid;
    public String title;
    public String coverURL;
}
