/*
 * Answer submission: cardID, type, knowledge and a string-keyed map of AnswerBean.
 */
package com.dallalor.zenratia.bean;

import java.util.HashMap;

public class ReqSubmitAnswerBean extends ReqBaseBean{
    public String cardID;
    public String type;//题库模式=1、单选测试=2
    public String knowledge;//知识点
    public HashMap<String,AnswerBean> card;

}
