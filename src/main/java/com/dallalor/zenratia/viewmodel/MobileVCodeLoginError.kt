/*
 * Mirrors mobilePwdLoginError: toasts the throwable and posts its message to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

fun UserViewModel.mobileVCodeLoginError(it: Throwable){
    showErrorToast(it)
    errorLiveData.value = it.message
}
