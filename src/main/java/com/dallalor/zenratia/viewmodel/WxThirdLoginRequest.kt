/*
 * Sends the third-party login map and hands the repository's reply, unchecked, to
 * thirdLoginLiveData.
 */
package com.dallalor.zenratia.viewmodel

import java.util.HashMap

/**
 * 微信第三方登录请求
 */
internal suspend fun UserViewModel.wxThirdLoginRequest(params: HashMap<String, String>) {
    val data = userRepository.thirdPartyLogin(params)
    thirdLoginLiveData.value = data
}
