/*
 * Shows an error toast and posts the throwable's message to the view model's error LiveData.
 */
package com.dallalor.zenratia.viewmodel

/**
 * 更新省份课程出现错误后的信息回调
 */
internal class UpdateProvinceCourseErrorHandler(private val viewModel: UserViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = it.message
    }
}
