/*
 * One page of PaperListBean results with its paging counters.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class PaperListInfoBean {
    public int current_page;
    public int last_page;
    public int per_page;
    public int total;
    public ArrayList<PaperListBean> data;
}
