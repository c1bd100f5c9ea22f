/*
 * Recursive group node: flows holds child groups, each with its own curNum and totalNum counts.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class PaperFlowGroupBean {
    public String title;
    public int curNum;
    public int totalNum;
    public boolean expand;
    public ArrayList<PaperFlowGroupBean> flows;
}
