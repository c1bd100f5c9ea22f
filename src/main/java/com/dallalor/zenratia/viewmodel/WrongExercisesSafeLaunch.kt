/*
 * Registers a paged wrong-exercise query on the CoroutineCallback. Province and course are always
 * sent, and station only when non-empty. Code 200 sets wrongListLiveData. Otherwise, or on a
 * thrown error, a toast is shown and errorLiveData receives getWrongExercises.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.CoreConstants
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

internal fun PaperExViewModel.wrongExercisesSafeLaunch(callback: CoroutineCallback, province: String, course: String, station: String?, page: Int) {
    callback.setBlock {
        val map = NetPkgUtil.generateMap()
        map["province"] = province
        map["course"] = course
        if (station?.isNotEmpty() == true) {
            map["station"] = station
        }
        // Paging parameters go into the same map with the page size fixed at
        // CoreConstants.PAGE_SIZE, so callers choose only the page.
        NetPkgUtil.generatePageParams(map, page, CoreConstants.PAGE_SIZE)
        val data = paperExRepository.getWrongExercises(map)
        if (data.code == 200) {
            wrongListLiveData.value = data.data
        } else {
            ToastUtil.showToastShort(data.msg)
            errorLiveData.value = "getWrongExercises"
        }
    }
    callback.setOnError { error ->
        showErrorToast(error)
        errorLiveData.value = "getWrongExercises"
    }
}
