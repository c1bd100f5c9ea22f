/*
 * On a thrown error from the message detail request, shows the error toast and then posts the
 * "getMsgDetail" tag.
 */
package com.dallalor.zenratia.viewmodel

class GetMsgDetailErrorHandler(
    private val model: UserViewModel
) : (Throwable) -> Unit{
    override fun invoke(throwable: Throwable) {
        model.showErrorToast(throwable)
        model.errorLiveData.value = "getMsgDetail"
    }
}
