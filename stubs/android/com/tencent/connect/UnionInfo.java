/*
 * Stand-in for com.tencent.connect.UnionInfo of the Tencent QQ Open SDK, which is not served here.
 * There is no QQ server: getUnionId answers on the main thread with a union id made from the
 * token's openid ("qq-union-" + openid).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionInfo {

    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token.getAccessToken()) || TextUtils.isEmpty(token.getOpenId())) {
                    listener.onError(new UiError(100030, "access token or openid missing", null));
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("client_id", token.getAppId());
                    json.put("openid", token.getOpenId());
                    json.put("unionid", "qq-union-" + token.getOpenId());
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
