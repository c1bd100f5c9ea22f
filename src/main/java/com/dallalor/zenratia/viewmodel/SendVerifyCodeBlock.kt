package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

suspend fun sendVerifyCodeBlock(viewModel: UserViewModel, params: HashMap<String, String>) {
    val data = viewModel.userRepository.sendVerifyCode(params)
    if (data.isSuccess) {
        if (null != data.data) {
            // A missing code key posts null, unlike the
            // empty-string case.
            viewModel.sendVCodeLiveData.value =
                data.data["code"]
        } else {
            // Success without data: signal with an empty code
            viewModel.sendVCodeLiveData.value = ""
        }
    } else {
        ToastUtil.showToastShort(data.msg)
        viewModel.errorLiveData.value = data
    }
}
