/*
 * Submits answers through the repository. Code 200 sets submitAnswerLiveData, and any other code
 * toasts the message and posts "submitExercise". Thrown exceptions propagate to the caller.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ReqSubmitAnswerBean

internal suspend fun submitExerciseBlock(viewModel: PaperViewModel, params: ReqSubmitAnswerBean) {
    val resp = viewModel.paperRepository.submitExercise(params)
    if (resp.code == 200) {
        viewModel.submitAnswerLiveData.value = resp.data
    } else {
        ToastUtil.showToastShort(resp.msg)
        viewModel.errorLiveData.value = "submitExercise"
    }
}
