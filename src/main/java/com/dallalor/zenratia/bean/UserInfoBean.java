/*
 * Plain holder of a user's profile, tokens and settings with no logic of its own; list fields and
 * the nested settings object stay null until assigned.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class UserInfoBean {

    /**
     * code":"", //员工编号
     * "qq":"",
     * "newly": 1,
     * "isNewUser": 0, //u是否首次登陆：0：不是 1是
     * "seting": {
     * "course":科目列表["课程3"],
     * "province": ["省份2", "省份1"],
     * "once_load_num": 5 //包括直播和直播回放.每次请求加载的个数
     * }
     */

    public String telephone;
    public String userName;
    public String userID;
    public String userStatus;
    public String portrait;
    public String userDesc;
    public String city;
    public int point;
    public String token;
    public String userDeviceID;
    public ArrayList<MemberBean> grade;
    public String nickName;
    public String QQCode;
    public String sex;
    public String examType;
    public String university;
    public String graduateYear;
    public String email;
    public String rongyunToken;
    public String jPushRegID;
    public String qq;
    /**
     * Declared as Integer rather than int, so it stays null when unset, unlike newly and point,
     * which default to 0.
     */
    public Integer isNewUser;
    public String code;
    public int newly;
    public SettingBean seting;


    /**
     * Groups a per-request load count with course and province lists of DataBean.
     */
    public static class SettingBean {
        public int once_load_num;
        public ArrayList<DataBean> course;
        public ArrayList<DataBean> province;
    }
}
