/*
 * Sets a CoroutineCallback's block to fetch the exercise list for the given request bean and its
 * onError to the matching handler. It only assigns them and runs nothing itself.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.ReqPaperExerciseBean
import com.dallalor.zenratia.net.CoroutineCallback

class PaperExerciseListRequest(
    private val params: ReqPaperExerciseBean,
    private val viewModel: PaperViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.block = PaperExerciseListBlock(params, viewModel)
        callback.onError = PaperExerciseListErrorHandler(viewModel)
    }
}
