/*
 * For a thrown reset-password error, shows the view model's error toast, then sets errorLiveData
 * to the message.
 */
package com.dallalor.zenratia.viewmodel

class ResetPwdByCodeErrorHandler(private val viewModel: UserViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = it.message
    }

}
