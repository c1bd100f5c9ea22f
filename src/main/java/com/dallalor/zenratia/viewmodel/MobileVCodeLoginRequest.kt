package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

/**
 * Mirrors password login. Only a successful result reaches loginLiveData.
 */
suspend fun UserViewModel.mobileVCodeLoginRequest(params: HashMap<String, String>) {
    val data = userRepository.mobileVCodeLogin(params)
    if (data.isSuccess) {
        loginLiveData.value = data.data
    } else {
        ToastUtil.showToastShort(data.msg)
        // Here errorLiveData receives the response object rather than a string tag.
        errorLiveData.value = data
    }
}
