/*
 * Handles a finish-paper failure by toasting the throwable and setting errorLiveData to the
 * request name.
 */
package com.dallalor.zenratia.viewmodel

internal class FinishPaperExerciseErrorHandler(private val model: PaperViewModel) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.value = "finishPaperExercise"
    }
}
