/*
 * Shared part of the stand-ins for UserInfo and UnionInfo of the Tencent QQ Open SDK, which is not served
 * here: answers on the main thread with the request's JSON, or an error when the token lacks a user.
 */
package com.tencent.connect;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

abstract class TokenRequest {

    final QQToken token;

    TokenRequest(QQToken token) {
        this.token = token;
    }

    abstract JSONObject answer() throws JSONException;

    void request(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token.getAccessToken()) || TextUtils.isEmpty(token.getOpenId())) {
                    listener.onError(new UiError(100030, "access token or openid missing", null));
                    return;
                }
                try {
                    listener.onComplete(answer());
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
