/*
 * Requests the exercise list for one province, course and type. On code 200 it publishes the list
 * to exerciseListInfoLiveData. Other codes and thrown errors post to errorLiveData, and the server
 * message or the error is toasted.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

internal class GetTypeExerciseCallback(
    private val province: String,
    private val course: String,
    private val type: String,
    private val cardID: String?,
    private val viewModel: PaperViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        // The map is built when invoke runs, outside the block, so the block only reuses it.
        // cardID is added only when it is non-null and non-empty.
        val params = NetPkgUtil.generateMap()
        params["province"] = province
        params["course"] = course
        params["type"] = type
        if (cardID != null && cardID.isNotEmpty()) {
            params["cardID"] = cardID
        }
        callback.setBlock {
            val resp = viewModel.paperRepository.getTypeExercise(params)
            if (resp.code == 200) {
                viewModel.exerciseListInfoLiveData.value = resp.data
            } else {
                // code 170 is handed to observers as the code itself
                if (resp.code == 170) {
                    viewModel.errorLiveData.value = resp.code
                } else {
                    viewModel.errorLiveData.value = "getTypeExercise"
                }
                // Here the toast follows the errorLiveData update, after either the 170 code or
                // the "getTypeExercise" tag is posted.
                ToastUtil.showToastShort(resp.msg)
            }
        }
        callback.setOnError {
            viewModel.showErrorToast(it)
            viewModel.errorLiveData.value = "getTypeExercise"
        }
    }
}
