/*
 * Stand-in for com.tencent.connect.auth.QQToken of the Tencent QQ Open SDK, which is not served
 * here: the app id, access token and openid of one signed-in QQ user.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String accessToken;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAccessToken(String token, String expiresInSeconds) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
