/*
 * Posts a keyed EventBus event with a null value for every broadcast it receives and ignores the
 * intent, so subscribers must check the network state themselves.
 */
package com.dallalor.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallalor.core.data.EventEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化广播，转成 EventBus 事件 "net_change"
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new EventEntity("net_change", null));
    }
}
