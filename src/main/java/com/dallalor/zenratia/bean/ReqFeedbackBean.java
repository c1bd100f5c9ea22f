/*
 * Feedback request with content, version and client strings, contact, exercise context and
 * attachment ids; trailing comments describe three of the fields.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqFeedbackBean extends ReqBaseBean {
    public String feedbackContent;
    public String appVersion;
    public String phoneVersion;
    public String clientVersion;
    public String targetID;//终端用户ID
    public String feedbackClient;
    public String feedbackContact;//反馈联系方式
    public String exerciseGroupID;
    public String exerciseType;
    public String feedbackQuestion;//用户反馈的题目ID
    public ArrayList<String> feedAttachIDs;
}
