/*
 * On a failed isRepeat call, posts the tag "isRepeat" to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

fun UserViewModel.isRepeatError(it: Throwable){
    errorLiveData.value = "isRepeat"
}
