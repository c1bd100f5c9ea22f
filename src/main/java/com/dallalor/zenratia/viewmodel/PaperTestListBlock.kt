/*
 * Loads the paper test list for a type and parameter map through the repository. Code 200 fills
 * paperListInfoLiveData. Any other code toasts the message and posts the request name to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

class PaperTestListBlock(
    private val viewModel: PaperViewModel,
    private val type: String,
    private val params: HashMap<String, String>
) : suspend () -> Unit {

    override suspend fun invoke() {
        val resultBean = viewModel.paperRepository.getPaperTestList(type, params)

        when (resultBean.code) {
            200 -> viewModel.paperListInfoLiveData.value = resultBean.data
            else -> {
                ToastUtil.showToastShort(resultBean.msg)
                viewModel.errorLiveData.value = "getPaperTestList"
            }
        }
    }
}
