/*
 * Suspend block that builds the query map for paper records, fetches one page and publishes it. A
 * non-200 code shows the server message and sets errorLiveData to "getDoPaperRecord" instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.CoreConstants
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.NetPkgUtil

internal class GetDoPaperRecordBlock(private val province: String, private val course: String, private val date: String?, private val all: Int, private val page: Int, private val viewModel: PaperExViewModel): suspend () -> Unit {
    override suspend fun invoke() {
        val map = NetPkgUtil.generateMap()
        map["province"] = province
        map["course"] = course
        // Both null and "" leave the date key out of the request.
        if (date != null && date.isNotEmpty()) map["date"] = date
        // all is always sent, as a decimal string; for example 1 becomes "1".
        map["all"] = "$all"
        NetPkgUtil.generatePageParams(map, page, CoreConstants.PAGE_SIZE)

        val data = viewModel.paperExRepository.getDoPaperRecord(map)
        if (data.code != 200) {
            ToastUtil.showToastShort(data.msg)
            viewModel.errorLiveData.value = "getDoPaperRecord"
            return
        }

        // Only the inner payload goes to studyRecordFlowLiveData.
        viewModel.studyRecordFlowLiveData.value = data.data
    }
}
