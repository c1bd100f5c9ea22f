/*
 * On a thrown register error, shows the view model's error toast, then puts the message in
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

class RegisterErrorHandler(private val viewModel: UserViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = it.message
    }

}
