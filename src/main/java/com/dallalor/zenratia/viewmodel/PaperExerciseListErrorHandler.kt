/*
 * Reports a failed exercise-list call by showing the error toast, then posting the request name to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

class PaperExerciseListErrorHandler(
    private val viewModel: PaperViewModel
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = "getPaperExerciseList"
    }
}
