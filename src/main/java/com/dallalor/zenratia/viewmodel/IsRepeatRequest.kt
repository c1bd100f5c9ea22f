/*
 * Asks userRepository.isRepeat and publishes the response's data field to isRepeatLiveData, with
 * no success branch.
 */
package com.dallalor.zenratia.viewmodel


suspend fun UserViewModel.isRepeatRequest(params: HashMap<String, String>){
    val data = userRepository.isRepeat(params)
    isRepeatLiveData.value = data.data
}
