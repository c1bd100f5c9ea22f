/*
 * Calls the repository's register. On success it sets registerLiveData to data.data; on failure it
 * toasts data.msg and puts the whole response in errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

suspend fun registerBlock(viewModel: UserViewModel, params: HashMap<String, String>) {
    val data = viewModel.userRepository.register(params)
    if (data.isSuccess) {
        viewModel.registerLiveData.value = data.data
    } else {
        ToastUtil.showToastShort(data.msg)
        viewModel.errorLiveData.value = data
    }
}
