/*
 * Serializable note edit request with note, question and card ids, text and image strings.
 */
package com.dallalor.zenratia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ReqEditNoteBean extends ReqBaseBean implements Serializable {
        public String noteID;
        public String content;
        public String questionID;
        public String cardID;
        public ArrayList<String> img;

}
