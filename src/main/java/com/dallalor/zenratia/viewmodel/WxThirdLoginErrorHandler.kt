/*
 * Passes a failed login's exception message to errorLiveData without showing a toast.
 */
package com.dallalor.zenratia.viewmodel

/**
 * 登录出现错误后的信息回调
 */
internal class WxThirdLoginErrorHandler(private val viewModel: UserViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = it.message
    }
}
