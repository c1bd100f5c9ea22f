package com.dallalor.zenratia.bean;

import java.util.List;

public class WxUserInfo {


    /**
     * openid : 用户的唯一标识
     * nickname : 普通用户昵称
     * province : 普通用户个人资料填写的省级
     * city :  普通用户个人资料填写的城市
     * country : 国家，如中国为CN
     * sex : 普通用户性别，1为男性，2为女性
     * privilege : 用户特权信息，json数组，如微信沃卡用户为（chinaunicom）
     * headimgurl : 用户头像，最后一个数值代表正方形头像大小（有0、46、64、96、132数值可选，0代表640*640正方形头像），用户没有头像时该项为空
     * unionid : 用户统一标识。针对一个微信开放平台账号下的应用，同一用户的unionid是唯一的。
     */

    public String openid;
    public String nickname;
    public String province;
    public String city;
    public String country;
    public int sex;
    public String headimgurl;
    public String unionid;
    public List<String> privilege;

    /**
     * errcode : 42001
     * errmsg : access_token expired
     */

    public int errcode;
    public String errmsg;
}
