/*
 * Prepares a CoroutineCallback for the random-exercise call. It adds province, course and an
 * optional cardID to a NetPkgUtil map, then sets RandomExerciseBlock as the block and
 * RandomExerciseErrorHandler as onError.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

class RandomExerciseRequest(
    private val province: String,
    private val course: String,
    private val cardID: String?,
    private val viewModel: PaperViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        val params = NetPkgUtil.generateMap()
        params["province"] = province
        params["course"] = course
        // A null or empty cardID leaves the key out of the map.
        if (!cardID.isNullOrEmpty()) {
            params["cardID"] = cardID
        }
        callback.block = RandomExerciseBlock(viewModel, params)
        callback.onError = RandomExerciseErrorHandler(viewModel)
    }
}
