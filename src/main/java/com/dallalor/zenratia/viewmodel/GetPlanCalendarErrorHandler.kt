/*
 * On a thrown exception during the calendar request, toasts it and posts the "getPlanCalendar"
 * tag.
 */
package com.dallalor.zenratia.viewmodel

class GetPlanCalendarErrorHandler(
    private val model: PaperExViewModel
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.value = "getPlanCalendar"
    }
}
