/*
 * Registers a block on the CoroutineCallback that fetches the study plan for provinceId and sets
 * getPlanLiveData on code 200. A non-200 reply toasts the server message, and a thrown error calls
 * showErrorToast. Each failure path sets errorLiveData to getStudyPlan.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

internal fun PaperExViewModel.studyPlanSafeLaunch(callback: CoroutineCallback, provinceId: String) {
    callback.setBlock {
        val map = NetPkgUtil.generateMap()
        map["province_id"] = provinceId
        val data = paperExRepository.getStudyPlan(map)
        if (data.code == 200) {
            getPlanLiveData.value = data.data
        } else {
            ToastUtil.showToastShort(data.msg)
            errorLiveData.value = "getStudyPlan"
        }
    }
    callback.setOnError { error ->
        showErrorToast(error)
        errorLiveData.value = "getStudyPlan"
    }
}
