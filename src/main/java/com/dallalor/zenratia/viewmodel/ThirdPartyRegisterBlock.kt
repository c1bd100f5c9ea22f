/*
 * Sends third-party registration info to the repository. Success shares registerLiveData with
 * plain registration; failure puts only data.msg, not the response, in errorLiveData, then toasts
 * it.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ThirdRegistInfo

suspend fun thirdPartyRegisterBlock(viewModel: UserViewModel, bean: ThirdRegistInfo){
    val data = viewModel.userRepository.thirdPartyRegister(bean)
    if (data.isSuccess) {
        viewModel.registerLiveData.value = data.data
    } else {
        viewModel.errorLiveData.value = data.msg
        ToastUtil.showToastShort(data.msg)
    }
}
