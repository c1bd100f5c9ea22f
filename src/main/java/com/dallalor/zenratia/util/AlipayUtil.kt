/*
 * Starts an Alipay payment for an order string on a new thread, then posts the result map from
 * payV2 to the default EventBus as an "alipay_result" event, so callers receive it asynchronously.
 */
package com.dallalor.zenratia.util

import android.app.Activity

import com.alipay.sdk.app.PayTask
import com.dallalor.core.data.EventEntity

import org.greenrobot.eventbus.EventBus

import kotlin.concurrent.thread

object AlipayUtil {
    fun alipay(activity: Activity, orderInfo: String?) {
        val run = Runnable {
            val alipay = PayTask(activity)
            val result: MutableMap<String, String> = alipay.payV2(orderInfo, true)
            EventBus.getDefault().post(EventEntity("alipay_result", result))
        }
        thread(start = true, block = { run.run() })
    }

}
