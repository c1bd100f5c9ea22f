/*
 * Suspend block that requests station statistics and publishes them on stationStatisticsLiveData,
 * toasting the server message and posting an error tag when the code is not 200.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.NetPkgUtil

class GetStationStatisticsBlock(
    private val province: String,
    private val course: String,
    private val type: String,
    private val model: PaperExViewModel
) : suspend () -> Unit {
    override suspend fun invoke() {
        val map = NetPkgUtil.generateMap()
        map["province"] = province
        map["course"] = course
        map["type"] = type
        // type goes both into the map and as a separate argument to the repository.
        model.paperExRepository.getStationStatistics(type, map).also {
            if (it.code == 200) {
                model.stationStatisticsLiveData.value = it.data
            } else {
                ToastUtil.showToastShort(it.msg)
                model.errorLiveData.value = "getStudyPlan"
            }
        }
    }
}
