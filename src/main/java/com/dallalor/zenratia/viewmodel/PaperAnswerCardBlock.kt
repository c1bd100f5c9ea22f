/*
 * Fetches the answer card for one cardID through the repository and publishes the result. Code 200
 * puts the data in answerCardLiveData. Any other code toasts the server message and posts the
 * request name to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.NetPkgUtil

class PaperAnswerCardBlock(
    private val cardID: String,
    private val viewModel: PaperViewModel
) : suspend () -> Unit {

    override suspend fun invoke() {
        val params = NetPkgUtil.generateMap()
        params["cardID"] = cardID
        // Exceptions from this call are not caught here and propagate out of invoke.
        val resultBean = viewModel.paperRepository.getPaperAnswerCard(params)
        when (resultBean.code) {
            200 -> viewModel.answerCardLiveData.value = resultBean.data
            else -> {
                ToastUtil.showToastShort(resultBean.msg)
                viewModel.errorLiveData.value = "getPaperAnswerCard"
            }
        }
    }
}
