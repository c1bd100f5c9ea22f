/*
 * Reports a failed user-info update with a fixed short toast and posts the tag "updateUserInfo",
 * not the exception message, to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

/**
 * 更新用户信息出现错误后的信息回调
 */
internal class UpdateUserInfoErrorHandler(private val viewModel: UserViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        ToastUtil.showToastShort("更新用户信息失败")
        viewModel.errorLiveData.value = "updateUserInfo"
    }
}
