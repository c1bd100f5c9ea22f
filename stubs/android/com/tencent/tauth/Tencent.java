/*
 * Stand-in for com.tencent.tauth.Tencent of the Tencent QQ Open SDK, which is not served here.
 * login and shareToQQ hand over to the QQ app (package com.tencent.mobileqq) with
 * startActivityForResult; the QQ app's answer comes back to the activity's onActivityResult, which
 * passes it to onActivityResultData. That reads the result intent's extras: on RESULT_OK the JSON
 * string Constants.KEY_RESPONSE goes to listener.onComplete as a JSONObject; an error code
 * (Constants.KEY_ERROR_CODE, with KEY_ERROR_MSG and KEY_ERROR_DETAIL) goes to listener.onError;
 * any other result is a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    private static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.action.SHARE_TO_QQ";
    private static final String EXTRA_APP_ID = "app_id";
    private static final String EXTRA_SCOPE = "scope";

    private static final int ERROR_QQ_NOT_FOUND = -6;
    private static final int ERROR_NO_RESPONSE = -5;
    private static final int ERROR_BAD_RESPONSE = -4;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    /**
     * The context argument is ignored in this stub, and each call builds a new instance. The SDK's
     * createInstance uses the context to set itself up for the app.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, qqToken.getAppId());
        intent.putExtra(EXTRA_SCOPE, scope);
        return startQQ(activity, intent, Constants.REQUEST_LOGIN, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(ERROR_QQ_NOT_FOUND, "QQ is not installed", null));
            return;
        }
        Intent intent = new Intent(ACTION_SHARE_TO_QQ);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, qqToken.getAppId());
        intent.putExtras(params);
        startQQ(activity, intent, Constants.REQUEST_QQ_SHARE, listener);
    }

    private static int startQQ(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return 0;
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_QQ_NOT_FOUND, "QQ is not installed", e.getMessage()));
            }
            return -1;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN && requestCode != Constants.REQUEST_QQ_SHARE) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        if (data != null && data.getIntExtra(Constants.KEY_ERROR_CODE, 0) != 0) {
            listener.onError(new UiError(data.getIntExtra(Constants.KEY_ERROR_CODE, 0),
                    data.getStringExtra(Constants.KEY_ERROR_MSG), data.getStringExtra(Constants.KEY_ERROR_DETAIL)));
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra(Constants.KEY_RESPONSE);
        if (response == null) {
            listener.onError(new UiError(ERROR_NO_RESPONSE, "no response from QQ", null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_BAD_RESPONSE, "bad response from QQ", response));
        }
        return true;
    }

    /**
     * The expiry is passed on but not kept, because this stub's QQToken drops it. The SDK's token
     * records when it expires.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
