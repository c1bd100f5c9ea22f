/*
 * Suspend block that submits a study plan add or edit. A non-200 code shows the server message and
 * sets errorLiveData to "editStudyPlan"; otherwise the response goes to editPlanLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.PlanBean
import org.greenrobot.eventbus.EventBus

internal class EditStudyPlanBlock(private val viewModel: PaperExViewModel, private val isAdd: Boolean, private val param: PlanBean): suspend () -> Unit {
    override suspend fun invoke() {
        val data = viewModel.paperExRepository.editStudyPlan(isAdd, param)
        if (data.code != 200) {
            ToastUtil.showToastShort(data.msg)
            viewModel.errorLiveData.value = "editStudyPlan"
            return
        }
        viewModel.editPlanLiveData.value = data
        // Unlike the note event, this one carries a null payload, so listeners get only the
        // signal; the toast follows it.
        EventBus.getDefault().post(EventEntity("study_plan_edit", null))
        ToastUtil.showToastShort("提交成功")
    }
}
