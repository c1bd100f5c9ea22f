/*
 * Suspending block that fetches the message list with the caller's parameters. On success it posts
 * the data to msgListLiveData; otherwise it toasts the server message and posts "getMsgList" to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

class GetMsgListBlock(
    private val model: UserViewModel,
    private val params: HashMap<String, String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        val response = model.userRepository.getMsgList(params)
        if (response.isSuccess) {
            model.msgListLiveData.value = response.data
        } else {
            ToastUtil.showToastShort(response.msg)
            model.errorLiveData.value = "getMsgList"
        }
    }

}
