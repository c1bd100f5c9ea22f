/*
 * Fetches an exam paper's structure and publishes the result on the view model. invoke only
 * registers a request block and an error handler on the CoroutineCallback. The block builds the
 * parameter map, calls the repository and routes the reply, with code 200 filling
 * paperStructLiveData. The error handler toasts the failure and posts the "getStructPaperExam"
 * tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

internal class GetStructPaperExamCallback(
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
            // A null or empty card ID leaves the cardID key out of the request.
            if (cardID != null && cardID.isNotEmpty()) {
                params["cardID"] = cardID
            }
            val resp = viewModel.paperRepository.getStructPaperExam(params)
            if (resp.code == 200) {
                viewModel.paperStructLiveData.value = resp.data
            } else {
                ToastUtil.showToastShort(resp.msg)
                // code 170 is handed to observers as the code itself
                if (resp.code == 170) {
                    viewModel.errorLiveData.value = resp.code
                } else {
                    // Other failure codes post the request name instead, so errorLiveData carries
                    // either an Int or a String.
                    viewModel.errorLiveData.value = "getStructPaperExam"
                }
            }
        }
        callback.setOnError {
            viewModel.showErrorToast(it)
            viewModel.errorLiveData.value = "getStructPaperExam"
        }
    }
}
