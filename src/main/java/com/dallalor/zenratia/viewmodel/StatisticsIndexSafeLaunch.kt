/*
 * Registers a statistics index request on the CoroutineCallback. The block sends province and an
 * optional course to getStatisticsIndex and sets statisticsIndexLiveData on code 200. Server
 * failures and thrown errors both end with errorLiveData set to getStatisticsIndex.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

internal fun PaperExViewModel.statisticsIndexSafeLaunch(callback: CoroutineCallback, province: String, course: String?) {
    callback.setBlock {
        val map = NetPkgUtil.generateMap()
        map["province"] = province
        // The course key is sent only when course is non-null and non-empty.
        if (course?.isNotEmpty() == true) {
            map["course"] = course
        }
        val data = paperExRepository.getStatisticsIndex(map)
        if (data.code == 200) {
            statisticsIndexLiveData.value = data.data
        } else {
            ToastUtil.showToastShort(data.msg)
            errorLiveData.value = "getStatisticsIndex"
        }
    }
    callback.setOnError { error ->
        showErrorToast(error)
        errorLiveData.value = "getStatisticsIndex"
    }
}
