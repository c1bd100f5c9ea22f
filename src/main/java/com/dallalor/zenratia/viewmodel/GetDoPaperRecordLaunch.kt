/*
 * Configures a CoroutineCallback for the paper-record request by assigning its block, built from
 * these same arguments, and its onError handler. Nothing is executed here; it only sets the two
 * properties.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

internal class GetDoPaperRecordLaunch(private val province: String, private val course: String, private val date: String?, private val all: Int, private val page: Int, private val viewModel: PaperExViewModel): (CoroutineCallback) -> Unit {
    override fun invoke(callback: CoroutineCallback) {
        callback.run {
            block = GetDoPaperRecordBlock(province, course, date, all, page, viewModel)
            onError = GetDoPaperRecordErrorHandler(viewModel)
        }
    }
}
