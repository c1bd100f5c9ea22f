/*
 * Toasts a thrown password-change failure and posts its message to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

fun UserViewModel.modifyPwdError(it: Throwable){
    showErrorToast(it)
    errorLiveData.value = it.message
}
