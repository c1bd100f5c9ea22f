package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.UserInfoBean

/**
 * Only a successful result reaches loginLiveData. The cast throws if that field is not mutable.
 */
suspend fun UserViewModel.mobilePwdLoginRequest(params: HashMap<String, String>) {
    val data = userRepository.mobilePwdLogin(params)
    if (data.isSuccess) {
        (loginLiveData as MutableLiveData<UserInfoBean>).value = data.data
    } else {
        ToastUtil.showToastShort(data.msg)
        // Here errorLiveData receives the response object rather than a string tag.
        errorLiveData.value = data
    }
}
