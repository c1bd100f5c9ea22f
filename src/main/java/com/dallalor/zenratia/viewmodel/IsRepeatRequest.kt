package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

/**
 * Publishes data.data without checking isSuccess. It must run on the main thread, because it
 * assigns value directly.
 */
suspend fun UserViewModel.isRepeatRequest(params: HashMap<String, String>){
    val data = userRepository.isRepeat(params)
    (isRepeatLiveData as MutableLiveData<Boolean>).value = data.data
}
