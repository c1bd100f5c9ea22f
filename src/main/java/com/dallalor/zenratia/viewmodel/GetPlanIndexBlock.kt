/*
 * Suspend block that requests the plan index for a province id and publishes the data, or on a
 * non-200 code toasts the server message and posts an error tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.NetPkgUtil

class GetPlanIndexBlock(
    private val provinceId: String,
    private val model: PaperExViewModel
) : suspend () -> Unit {
    override suspend fun invoke() {
        val map = NetPkgUtil.generateMap()
        map["province_id"] = provinceId
        model.paperExRepository.getPlanIndex(map).also {
            if (it.code == 200) {
                model.planIndexLiveData.value = it.data
            } else {
                ToastUtil.showToastShort(it.msg)
                model.errorLiveData.value = "getPlanIndex"
            }
        }
    }
}
