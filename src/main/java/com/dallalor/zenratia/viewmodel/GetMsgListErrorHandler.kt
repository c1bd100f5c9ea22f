/*
 * On a thrown error from the message list request, shows the error toast and then posts the
 * "getMsgList" tag.
 */
package com.dallalor.zenratia.viewmodel

class GetMsgListErrorHandler(
    private val model: UserViewModel
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        model.showErrorToast(throwable)
        model.errorLiveData.value = "getMsgList"
    }
}
