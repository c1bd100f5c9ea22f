package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

class GetPlanIndexSafeLaunch(
    private val provinceId: String,
    private val model: PaperExViewModel
) : (CoroutineCallback) -> Unit {

    /**
     * Configures the callback to run the index request and route thrown errors.
     */
    override fun invoke(safeLaunch: CoroutineCallback) {
        safeLaunch.setBlock(
            GetPlanIndexBlock(
                provinceId, model
            )
        )
        safeLaunch.setOnError(GetPlanIndexErrorHandler(model))
    }
}
