/*
 * Sends the user info to the repository and routes the reply: code 200 updates the LiveData,
 * optionally the shared NetDataManager copy, and posts a "user_info" event, while other codes
 * toast the server message.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.NetDataManager

import org.greenrobot.eventbus.EventBus

/**
 * 更新用户信息的网络请求
 */
internal suspend fun UserViewModel.updateUserInfoRequest(
    params: UserInfoBean,
    assignment: Boolean
) {
    val data = userRepository.updateUserInfo(params)
    if (data.code == 200) {
        if (assignment) NetDataManager.userInfoBean = data.data
        updateUserLiveData.value = data.data
        EventBus.getDefault().post(EventEntity("user_info", null))
    } else {
        ToastUtil.showToastShort(data.msg)
        // Uses the same tag that UpdateUserInfoErrorHandler posts when the call throws.
        errorLiveData.value = "updateUserInfo"
    }
}
