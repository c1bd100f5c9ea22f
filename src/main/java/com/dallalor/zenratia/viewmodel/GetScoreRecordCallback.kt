/*
 * Sets up a CoroutineCallback to load one page of score records. Its block adds paging parameters
 * using the shared page size and calls the repository. On success it posts the page data; on
 * failure it toasts the server message and posts "getScoreRecord".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.CoreConstants
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

class GetScoreRecordCallback(
    private val page: Int,
    private val model: UserViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.setBlock {
            val params = NetPkgUtil.generateMap()
            NetPkgUtil.generatePageParams(params, page, CoreConstants.PAGE_SIZE)
            val response = model.userRepository.getScoreRecord(params)
            if (response.isSuccess) {
                model.scoreRecordLiveData.value = response.data
            } else {
                ToastUtil.showToastShort(response.msg)
                model.errorLiveData.value = "getScoreRecord"
            }
        }

        // The error path posts the same tag as a failed response, so observers handle both alike,
        // but it shows no toast.
        callback.setOnError {
            model.errorLiveData.value = "getScoreRecord"
        }
    }

}
