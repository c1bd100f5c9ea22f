/*
 * Loads the answer card result for one card ID by registering a request block and an error handler
 * on the given CoroutineCallback. Both write their outcome into the PaperViewModel's LiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

internal class AnswerCardResultLaunch(private val cardID: String, private val model: PaperViewModel) :(CoroutineCallback)->Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.setBlock {
            val map = NetPkgUtil.generateMap().also {
                it["cardID"] = cardID
            }
            val data = model.paperRepository.getAnswerCardData(map)
            // Only code 200 counts as success. Any other code toasts the server message and sets
            // errorLiveData to the request name.
            if (data.code != 200) {
                ToastUtil.showToastShort(data.msg)
                model.errorLiveData.value = "getAnswerCardData"
            } else {
                model.answerCardResultLiveData.value = data.data
            }
        }
        callback.setOnError {
            model.showErrorToast(it)
            model.errorLiveData.value = "getAnswerCardData"
        }
    }
}
