/*
 * Suspend block that turns its constructor values into a request map, calls the repository for the
 * paper note list, and publishes the outcome on the view model's LiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.CoreConstants
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.NetPkgUtil

class GetPaperNoteListBlock(
    private val province: String,
    private val course: String,
    private val station: String?,
    private val page: Int,
    private val model: PaperExViewModel
) : suspend () -> Unit {
    override suspend fun invoke() {
        val map = NetPkgUtil.generateMap()
        map["province"] = province
        map["course"] = course
        // A null or empty station leaves the key out, so "" and null both send no station filter.
        station?.let {
            if (it.isNotEmpty()) map["station"] = it
        }
        NetPkgUtil.generatePageParams(map, page, CoreConstants.PAGE_SIZE)
        model.paperExRepository.getPaperNoteList(map).also {
            if (it.code == 200) {
                model.noteListLiveData.value = it.data
            } else {
                ToastUtil.showToastShort(it.msg)
                model.errorLiveData.value = "getPaperNoteList"
            }
        }
    }
}
