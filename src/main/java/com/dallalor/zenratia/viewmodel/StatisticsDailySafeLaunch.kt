/*
 * Registers a daily statistics request on the CoroutineCallback. The block builds the parameter
 * map, queries paperExRepository and, on code 200, sets dailyStatisticsLiveData. A non-200 reply
 * toasts its message, and a thrown error calls showErrorToast. Both failure paths set the same tag
 * on errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

internal fun PaperExViewModel.statisticsDailySafeLaunch(callback: CoroutineCallback, province: String, course: String?, date: String) {
    callback.setBlock {
        val map = NetPkgUtil.generateMap()
        map["province"] = province
        // A null or empty course is left out, so the request then carries only province and date.
        if (course?.isNotEmpty() == true) {
            map["course"] = course
        }
        map["date"] = date
        val data = paperExRepository.getStatisticsDaily(map)
        if (data.code == 200) {
            dailyStatisticsLiveData.value = data.data
        } else {
            ToastUtil.showToastShort(data.msg)
            errorLiveData.value = "getStatisticsDaily"
        }
    }
    callback.setOnError { error ->
        showErrorToast(error)
        errorLiveData.value = "getStatisticsDaily"
    }
}
