/*
 * On a thrown failure, shows showErrorToast and posts the "markAllmsgReaded" tag to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

fun UserViewModel.markAllmsgReadedError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = "markAllmsgReaded"
}
