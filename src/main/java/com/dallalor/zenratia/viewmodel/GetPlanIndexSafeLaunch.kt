/*
 * Registers the plan-index block and its exception handler on a CoroutineCallback, both sharing
 * the province id and view model.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

class GetPlanIndexSafeLaunch(
    private val provinceId: String,
    private val model: PaperExViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.setBlock(
            GetPlanIndexBlock(
                provinceId, model
            )
        )
        callback.setOnError(GetPlanIndexErrorHandler(model))
    }
}
