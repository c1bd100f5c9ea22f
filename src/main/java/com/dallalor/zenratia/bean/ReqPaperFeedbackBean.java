/*
 * Each new instance takes its client from AppUtil at construction time, and platform is fixed to
 * android, so callers set only the ids, types and content.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.util.AppUtil;

import java.util.ArrayList;

/**
 * 知识库试卷错误反馈
 */
public class ReqPaperFeedbackBean extends ReqBaseBean {
    public String client = AppUtil.INSTANCE.getClient();
    public String platform = "android";
    public long paperID;
    public long questionID;
    public ArrayList<String> type;
    public String content;
}
