/*
 * Sets up a CoroutineCallback for WeChat login: it builds the request map from the union id and
 * the device UUID, sets the callback's block to send that map, and sets the error handler.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.SystemUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.net.CoroutineCallback

import java.util.HashMap

/**
 * 微信第三方登录
 */
internal class WxThirdLoginConfig(
    private val unionid: String,
    private val viewModel: UserViewModel
) : (CoroutineCallback) -> Unit {
    override fun invoke(callback: CoroutineCallback) {
        val map = HashMap<String, String>()
        map["loginType"] = "微信"
        map["UID"] = unionid
        map["userDeviceID"] = SystemUtil.getDeviceUUID(HlsApp.appContext)
        // Nothing is sent here; the block only captures the map for later.
        callback.block = {
            viewModel.wxThirdLoginRequest(map)
        }
        callback.onError = WxThirdLoginErrorHandler(viewModel)
    }
}
