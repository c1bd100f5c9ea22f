/*
 * Registers the station statistics block and its exception handler on a CoroutineCallback;
 * province, course, type and view model flow unchanged into the block.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

class GetStationStatisticsSafeLaunch(
    private val province: String,
    private val course: String,
    private val type: String,
    private val model: PaperExViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.setBlock(
            GetStationStatisticsBlock(
                province, course, type, model
            )
        )
        callback.setOnError(GetStationStatisticsErrorHandler(model))
    }
}
