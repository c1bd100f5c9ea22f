/*
 * Calls resetPwdByCode on the repository. Success puts data.data in resetPwdByCodeLiveData;
 * failure toasts data.msg and puts the whole response in errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

suspend fun resetPwdByCodeBlock(viewModel: UserViewModel, params: HashMap<String, String>) {
    val data = viewModel.userRepository.resetPwdByCode(params)
    if (data.isSuccess) {
        viewModel.resetPwdByCodeLiveData.value = data.data
    } else {
        ToastUtil.showToastShort(data.msg)
        viewModel.errorLiveData.value = data
    }
}
