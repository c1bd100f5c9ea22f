/*
 * Receives callbacks from the WeChat SDK and turns them into EventBus events, closing itself after
 * each response. onCreate and onNewIntent hand the launching intent to IWXAPI.handleIntent, which
 * calls back onReq or onResp on this activity.
 */
package com.zenratia.epaper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallalor.core.data.EventEntity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        try {
            // When handleIntent returns false the activity closes at once.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);// 必须调用此句话
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The whole response is posted whatever its errCode, so subscribers read code and errCode
        // themselves.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp r = (SendAuth.Resp) resp;
            String code = r.code;
            int errCode = r.errCode;
            EventEntity entity = new EventEntity("wechat_auth", resp);
            EventBus.getDefault().post(entity);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp r = (WXLaunchMiniProgram.Resp) resp;
            String extMsg = r.extMsg;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            //分享成功
            EventEntity entity = new EventEntity("wechat_share_success", null);
            // Any other response type posts only on ERR_OK.
            EventBus.getDefault().post(entity);
        }
        // Every response ends the activity, so it does not stay on screen after the callback.
        finish();
    }
}
