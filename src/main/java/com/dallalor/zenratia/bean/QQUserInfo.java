/*
 * Holds a user profile made of six string fields.
 */
package com.dallalor.zenratia.bean;

public class QQUserInfo {
    public String openId;
    public String unionid;
    public String nickname;
    public String province;
    public String sex;
    public String figureurl_qq_2;

    @Override
    public String toString() {
        // Every field is single-quoted, so a null field prints as 'null'.
        return "QQUserInfo{" +
                "openId='" + openId + '\'' +
                ", unionid='" + unionid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", province='" + province + '\'' +
                ", sex='" + sex + '\'' +
                ", figureurl_qq_2='" + figureurl_qq_2 + '\'' +
                '}';
    }
}
