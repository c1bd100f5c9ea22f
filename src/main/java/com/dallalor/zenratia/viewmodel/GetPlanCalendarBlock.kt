/*
 * Suspend block that requests the plan calendar for one province and month and posts the data to
 * planCalanderLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.NetPkgUtil

class GetPlanCalendarBlock(
    private val provinceId: String,
    private val month: String,
    private val model: PaperExViewModel
) : suspend () -> Unit {
    override suspend fun invoke() {
        val map = NetPkgUtil.generateMap()
        map["province_id"] = provinceId
        map["month"] = month
        model.paperExRepository.getPlanCalendar(map).also {
            if (it.code == 200) {
                model.planCalanderLiveData.value = it.data
            } else {
                // Unlike the other blocks here, a non-200 response shows no toast; only the tag is
                // posted.
                model.errorLiveData.value = "getPlanCalendar"
            }
        }
    }
}
