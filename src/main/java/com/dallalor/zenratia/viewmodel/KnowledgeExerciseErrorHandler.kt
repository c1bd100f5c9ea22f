/*
 * Reports a failed knowledge-exercise call by showing the error toast, then posting the request
 * name to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

class KnowledgeExerciseErrorHandler(
    private val viewModel: PaperViewModel
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = "getKnowledgeExercise"
    }
}
