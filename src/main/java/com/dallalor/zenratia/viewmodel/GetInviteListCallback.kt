/*
 * Sets up a CoroutineCallback to load one page of invited users. Its block builds paging
 * parameters with the shared page size and calls the repository. On success it posts the page data
 * to the view model; otherwise it shows a toast and posts the "getInviteList" error tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.CoreConstants
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

class GetInviteListCallback(
    private val page: Int,
    private val model: UserViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.setBlock {
            val params = NetPkgUtil.generateMap()
            NetPkgUtil.generatePageParams(params, page, CoreConstants.PAGE_SIZE)
            val response = model.userRepository.getInviteUserList(params)
            if (response.isSuccess) {
                model.inviteListLiveData.value = response.data
            } else {
                ToastUtil.showToastShort(response.msg)
                model.errorLiveData.value = "getInviteList"
            }
        }

        // Thrown errors post the same tag but show no toast.
        callback.setOnError {
            model.errorLiveData.value = "getInviteList"
        }
    }

}
