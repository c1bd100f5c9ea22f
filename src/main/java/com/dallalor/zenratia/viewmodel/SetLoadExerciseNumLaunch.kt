/*
 * Sends the chosen exercise load count to the server through the view model's repository, then
 * caches it locally and shows a toast on a 200 reply.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

//设置学员练习题目加载数量
class SetLoadExerciseNumLaunch(private val loadNum: String, private val model : PaperExViewModel) : (CoroutineCallback) -> Unit {
    /**
     * Only assigns the request block and error handler; it sends nothing itself.
     */
    override fun invoke(callback: CoroutineCallback) {
        callback.block = {
            val map = NetPkgUtil.generateMap()
            map["loadNum"] = loadNum
            val resp =
               model. paperExRepository.setLoadExerciseNum(
                    map
                )
            if (resp.code == 200) {
                SharePreferencesUtil.apply {
                    // toInt() throws if loadNum is not plain integer text.
                    saveInteger("load_exercise_num", loadNum.toInt())
                }
                ToastUtil.showToastShort("设置成功")
            } else {
                ToastUtil.showToastShort(resp.msg)
                // Posting this tag, which onError also posts, tells errorLiveData observers which
                // request failed.
                model.errorLiveData.value = "setLoadExerciseNum"
            }
        }
        callback.onError = { throwable->
            model. showErrorToast(throwable)
            model.errorLiveData.value = "setLoadExerciseNum"
        }
    }
}
