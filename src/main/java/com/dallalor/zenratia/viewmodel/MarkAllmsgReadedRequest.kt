/*
 * Calls userRepository.markAllmsgReaded; success publishes the whole response, and failure toasts
 * data.msg.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

suspend fun UserViewModel.markAllmsgReadedRequest(params: HashMap<String, String>) {
    val data = userRepository.markAllmsgReaded(params)
    if (data.isSuccess) {
        markAllMsgReadedLiveData.value = data
    } else {
        ToastUtil.showToastShort(data.msg)
        // Uses the same tag as markAllmsgReadedError, so observers see server and thrown failures
        // alike.
        errorLiveData.value = "markAllmsgReaded"
    }
}
