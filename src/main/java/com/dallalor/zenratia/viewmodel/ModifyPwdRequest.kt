/*
 * Submits a password change; success publishes data.data and then shows a fixed success toast,
 * while failure toasts data.msg and posts the response object to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

suspend fun UserViewModel.modifyPwdRequest(params: HashMap<String, String>) {
    val data = userRepository.modifyPwd(params)
    if (data.isSuccess) {
        modifyPwdLiveData.value = data.data
        ToastUtil.showToastShort("修改成功")
    } else {
        ToastUtil.showToastShort(data.msg)
        errorLiveData.value = data
    }
}
