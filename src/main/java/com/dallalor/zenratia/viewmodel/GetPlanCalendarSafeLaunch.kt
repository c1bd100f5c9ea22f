/*
 * Registers the calendar block and its exception handler on a CoroutineCallback, passing the same
 * province id, month and view model to the block.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

class GetPlanCalendarSafeLaunch(
    private val provinceId: String,
    private val month: String,
    private val model: PaperExViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.setBlock(GetPlanCalendarBlock(provinceId, month, model))
        callback.setOnError(GetPlanCalendarErrorHandler(model))
    }
}
