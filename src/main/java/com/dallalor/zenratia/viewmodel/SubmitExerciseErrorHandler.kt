/*
 * Handles a failed exercise submission by showing the error as a toast, then recording
 * "submitExercise" in errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

internal class SubmitExerciseErrorHandler(private val viewModel: PaperViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = "submitExercise"
    }
}
