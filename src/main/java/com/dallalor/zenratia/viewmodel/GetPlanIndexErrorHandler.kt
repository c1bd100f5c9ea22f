/*
 * Exception path: toasts the throwable and posts the same "getPlanIndex" tag.
 */
package com.dallalor.zenratia.viewmodel

class GetPlanIndexErrorHandler(
    private val model: PaperExViewModel
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.value = "getPlanIndex"
    }
}
