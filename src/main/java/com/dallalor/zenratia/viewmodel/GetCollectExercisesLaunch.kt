/*
 * Configures a CoroutineCallback for the collected-exercises request by assigning its block, built
 * from these same arguments, and its onError handler. Nothing is executed here; it only sets the
 * two properties.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

internal class GetCollectExercisesLaunch(private val province: String, private val course: String, private val station: String?, private val page: Int, private val viewModel: PaperExViewModel): (CoroutineCallback) -> Unit {
    override fun invoke(callback: CoroutineCallback) {
        callback.run {
            block = GetCollectExercisesBlock(province, course, station, page, viewModel)
            onError = GetCollectExercisesErrorHandler(viewModel)
        }
    }
}
