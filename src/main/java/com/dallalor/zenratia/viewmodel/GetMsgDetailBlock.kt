/*
 * Suspending block that fetches the message detail with the caller's parameters. On success it
 * posts the data to msgDetailLiveData; otherwise it toasts the server message and posts
 * "getMsgDetail" to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

class GetMsgDetailBlock(
    private val model: UserViewModel,
    private val params: HashMap<String, String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        val response = model.userRepository.getMsgDetail(params)
        if (response.isSuccess) {
            model.msgDetailLiveData.value = response.data
        } else {
            ToastUtil.showToastShort(response.msg)
            model.errorLiveData.value = "getMsgDetail"
        }
    }
}
