/*
 * Sets up a CoroutineCallback for QQ login: invoking it builds the request parameters, then gives
 * the callback its request block and its error handler.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.SystemUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.net.CoroutineCallback

class QqThirdLoginConfig(private val unionId: String, private val viewModel: UserViewModel) :
    (CoroutineCallback) -> Unit {
    override fun invoke(callback: CoroutineCallback) {
        HashMap<String, String>().apply {
            put("loginType", "QQ")
            put("QQID", unionId)
            put("userDeviceID", SystemUtil.getDeviceUUID(HlsApp.appContext))
            // Inside apply, this is the HashMap, so the block sends these three entries.
            callback.block = { viewModel.qqThirdLoginRequest(this) }
            callback.onError = QqThirdLoginErrorHandler(viewModel)
        }
    }
}
