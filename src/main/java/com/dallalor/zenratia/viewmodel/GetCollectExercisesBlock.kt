/*
 * Suspend block that builds the query map for collected exercises, fetches one page and publishes
 * it. A non-200 code shows the server message and sets errorLiveData to "getCollectExercises"
 * instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.CoreConstants
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.NetPkgUtil

internal class GetCollectExercisesBlock(private val province: String, private val course: String, private val station: String?, private val page: Int, private val viewModel: PaperExViewModel): suspend () -> Unit {
    override suspend fun invoke() {
        val map = NetPkgUtil.generateMap()
        map["province"] = province
        map["course"] = course
        // Both null and "" leave the station key out of the request.
        if (station != null && station.isNotEmpty()) map["station"] = station
        // Paging fields are added into the same map after the filters.
        NetPkgUtil.generatePageParams(map, page, CoreConstants.PAGE_SIZE)

        val data = viewModel.paperExRepository.getCollectExercises(map)
        if (data.code != 200) {
            ToastUtil.showToastShort(data.msg)
            viewModel.errorLiveData.value = "getCollectExercises"
            return
        }

        // Only the inner payload is published, not the whole response.
        viewModel.collectListLiveData.value = data.data
    }
}
