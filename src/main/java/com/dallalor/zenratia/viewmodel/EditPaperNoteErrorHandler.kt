/*
 * Handles a thrown note-edit failure with an error toast and the same "editPaperNote" tag as
 * non-200 replies.
 */
package com.dallalor.zenratia.viewmodel

internal class EditPaperNoteErrorHandler(private val viewModel: PaperExViewModel): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = "editPaperNote"
    }
}
