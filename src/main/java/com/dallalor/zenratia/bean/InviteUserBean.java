package com.dallalor.zenratia.bean;

public class InviteUserBean {

    /**
     * invitee : a*z
     * completed : 0
     * desc : 已完成，领取50元奖励
     * time : 2018-02-28 11:20:21
     */

    public String invitee;
    public String invitee_mobile;
    /**
     * completed is an int flag; the sample uses 0.
     */
    public int completed;
    public String desc;
    public String time;

}
