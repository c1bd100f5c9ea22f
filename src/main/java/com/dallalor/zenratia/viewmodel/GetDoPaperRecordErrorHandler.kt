/*
 * Handles a thrown paper-record failure with an error toast and the same "getDoPaperRecord" tag as
 * non-200 replies.
 */
package com.dallalor.zenratia.viewmodel

internal class GetDoPaperRecordErrorHandler(private val viewModel: PaperExViewModel): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = "getDoPaperRecord"
    }
}
