/*
 * For a thrown third-party registration error, shows the view model's error toast, then sets
 * errorLiveData to its message.
 */
package com.dallalor.zenratia.viewmodel

class ThirdPartyRegisterErrorHandler(private val viewModel: UserViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = it.message
    }

}
