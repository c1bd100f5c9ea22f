/*
 * Prepares a CoroutineCallback for the knowledge-exercise call. It adds province, course,
 * knowledge and an optional cardID to a map from NetPkgUtil. It then sets the block to call
 * requestKnowledgeExercise with that map and sets onError to the matching handler.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

class KnowledgeExerciseRequest(
    private val province: String,
    private val course: String,
    private val knowledge: String,
    private val cardID: String?,
    private val viewModel: PaperViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        val params = NetPkgUtil.generateMap()
        params["province"] = province
        params["course"] = course
        params["knowledge"] = knowledge
        // A null or empty cardID leaves the key out of the map entirely.
        if (!cardID.isNullOrEmpty()) {
            params["cardID"] = cardID
        }
        callback.block = { requestKnowledgeExercise(viewModel, params) }
        callback.onError = KnowledgeExerciseErrorHandler(viewModel)
    }
}
