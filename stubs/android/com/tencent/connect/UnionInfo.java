/*
 * Stand-in for com.tencent.connect.UnionInfo of the Tencent QQ Open SDK, which is not served here.
 * There is no QQ server: getUnionId answers on the main thread with a union id made from the
 * token's openid ("qq-union-" + openid).
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionInfo extends TokenRequest {

    public UnionInfo(Context context, QQToken token) {
        super(token);
    }

    public void getUnionId(IUiListener listener) {
        request(listener);
    }

    @Override
    JSONObject answer() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("client_id", token.getAppId());
        json.put("openid", token.getOpenId());
        json.put("unionid", "qq-union-" + token.getOpenId());
        return json;
    }
}
