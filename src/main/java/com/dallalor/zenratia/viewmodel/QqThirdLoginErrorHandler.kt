/*
 * Handles a thrown QQ login error by setting errorLiveData to its message; unlike the other
 * handlers, it shows no toast.
 */
package com.dallalor.zenratia.viewmodel

class QqThirdLoginErrorHandler(private val viewModel: UserViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = it.message

    }

}
