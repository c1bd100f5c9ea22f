/*
 * Handles a thrown plan-edit failure with an error toast and the same "editStudyPlan" tag as
 * non-200 replies.
 */
package com.dallalor.zenratia.viewmodel

internal class EditStudyPlanErrorHandler(private val viewModel: PaperExViewModel): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = "editStudyPlan"
    }
}
