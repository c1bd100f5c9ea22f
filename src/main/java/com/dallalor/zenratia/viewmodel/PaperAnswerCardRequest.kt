/*
 * Wires a CoroutineCallback for the answer-card call. Its block fetches the card for cardID and
 * its onError reports failures, both against the same view model.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

class PaperAnswerCardRequest(
    private val cardID: String,
    private val viewModel: PaperViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.block = PaperAnswerCardBlock(cardID, viewModel)
        callback.onError = PaperAnswerCardErrorHandler(viewModel)
    }
}
