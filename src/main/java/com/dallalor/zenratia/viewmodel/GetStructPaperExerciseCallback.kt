/*
 * Loads the structure of a paper in exercise mode and hands it to exerciseStructLiveData on code
 * 200. invoke registers two handlers on the CoroutineCallback: a request block that builds the
 * parameters and calls the repository, and an error handler. A non-200 reply toasts the server
 * message before errorLiveData is set. A thrown error is reported with showErrorToast and tagged
 * "getStructPaperExercise".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

internal class GetStructPaperExerciseCallback(
    private val paperStoreID: String,
    private val genre: String,
    private val course: String,
    private val province: String,
    private val cardID: String?,
    private val viewModel: PaperViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.setBlock {
            val params = NetPkgUtil.generateMap()
            params["paperStoreID"] = paperStoreID
            params["genre"] = genre
            params["course"] = course
            params["province"] = province
            // cardID is sent only when it is present and non-empty, so a blank ID is treated like
            // no card.
            if (cardID != null && cardID.isNotEmpty()) {
                params["cardID"] = cardID
            }
            val resp = viewModel.paperRepository.getStructPaperExercise(params)
            if (resp.code == 200) {
                viewModel.exerciseStructLiveData.value = resp.data
            } else {
                ToastUtil.showToastShort(resp.msg)
                // code 170 is handed to observers as the code itself
                if (resp.code == 170) {
                    viewModel.errorLiveData.value = resp.code
                } else {
                    // Any code except 200 and 170 posts this string tag, which observers must tell
                    // apart from the numeric 170.
                    viewModel.errorLiveData.value = "getStructPaperExercise"
                }
            }
        }
        callback.setOnError {
            viewModel.showErrorToast(it)
            viewModel.errorLiveData.value = "getStructPaperExercise"
        }
    }
}
