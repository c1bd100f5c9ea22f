/*
 * Requests the exercises for a paper from the repository and publishes them. Code 200 sets
 * exerciseListLiveData. Any other code toasts the server message and posts the request name to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ReqPaperExerciseBean

class PaperExerciseListBlock(
    private val params: ReqPaperExerciseBean,
    private val viewModel: PaperViewModel
) : suspend () -> Unit {

    override suspend fun invoke() {
        // Logs the requested question count before the call, so it can be compared with the
        // returned count logged on success.
        LogUtil.writeDebug("获取题目数量:${params.questions.size}")
        val resultBean = viewModel.paperRepository.getPaperExerciseList(params)

        when (resultBean.code) {
            200 -> {
                LogUtil.writeDebug("获取回来数量:${resultBean.data.size}")
                viewModel.exerciseListLiveData.value = resultBean.data
            }
            else -> {
                ToastUtil.showToastShort(resultBean.msg)
                viewModel.errorLiveData.value = "getPaperExerciseList"
            }
        }
    }
}
