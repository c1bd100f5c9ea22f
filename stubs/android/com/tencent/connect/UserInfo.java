/*
 * Stand-in for com.tencent.connect.UserInfo of the Tencent QQ Open SDK, which is not served here.
 * There is no QQ server: getUserInfo answers on the main thread with the profile of the token's
 * user made from its openid (nickname "QQ用户", no gender, avatar or province).
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends TokenRequest {

    public UserInfo(Context context, QQToken token) {
        super(token);
    }

    public void getUserInfo(IUiListener listener) {
        request(listener);
    }

    @Override
    JSONObject answer() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ret", 0);
        json.put("msg", "");
        json.put("nickname", "QQ用户");
        json.put("gender", "");
        json.put("province", "");
        json.put("figureurl_qq_2", "");
        return json;
    }
}
