/*
 * Submits the province course request through the repository. Success puts the whole response, not
 * data.data, in upProvinceCourseLiveData; failure puts data.msg in errorLiveData, then toasts the
 * same message.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ReqProvinceCourseBean

suspend fun updateProvinceCourseBlock(viewModel: UserViewModel, bean: ReqProvinceCourseBean){
    val data = viewModel.userRepository.updateProvinceCourse(bean)
    if (data.isSuccess) {
        viewModel.upProvinceCourseLiveData.value = data
    } else {
        viewModel.errorLiveData.value = data.msg
        ToastUtil.showToastShort(data.msg)
    }
}
