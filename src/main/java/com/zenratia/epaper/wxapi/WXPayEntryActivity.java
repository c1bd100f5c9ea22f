/*
 * Turns WeChat SDK responses into app events: the SDK reads each incoming intent and calls back
 * onReq or onResp on this activity. onCreate builds the API, hands it the launching intent, and
 * closes the activity when the SDK does not take the intent. onNewIntent reuses that API for later
 * intents delivered to the same activity, so both paths end in the same callback.
 */
package com.zenratia.epaper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallalor.core.data.EventEntity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the WeChat Pay result and posts "pay_success", "pay_cancel" or "pay_fail" for
 * PayTypeActivity. Every response closes this activity.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types post nothing but still reach finish below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String key;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                key = "pay_success";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                key = "pay_cancel";
            } else {
                // Any code other than success or user cancel, such as a communication error,
                // counts as failure.
                key = "pay_fail";
            }
            EventBus.getDefault().post(new EventEntity(key, null));
        }
        finish();
    }
}
