/*
 * Sends params to userRepository.thirdPartyLogin and posts the whole response, unchecked, to
 * thirdLoginLiveData.
 */
package com.dallalor.zenratia.viewmodel

suspend fun UserViewModel.qqThirdLoginRequest(params: HashMap<String, String>) {
    val data = userRepository.thirdPartyLogin(params)
    thirdLoginLiveData.value = data
}
