/*
 * Holds a note's text and images with the noteID and questionID it belongs to.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class NoteBean {
    public ArrayList<String> img;
    public String noteID;
    public String questionID;
    public String content;
}
