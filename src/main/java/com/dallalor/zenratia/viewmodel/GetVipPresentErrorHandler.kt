/*
 * On a thrown error, posts the "getVipPresent" tag and then shows the error toast through the view
 * model.
 */
package com.dallalor.zenratia.viewmodel

class GetVipPresentErrorHandler(
    private val model: UserViewModel
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        model.errorLiveData.value = "getVipPresent"
        model.showErrorToast(throwable)
    }

}
