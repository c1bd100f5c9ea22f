/*
 * Loads the exercise list for a card ID, optionally narrowed by a note ID, by registering a
 * request block and an error handler on the given CoroutineCallback. Results go to
 * exerciseListLiveData and failures go to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

internal class ExerciseByCardIdLaunch(private val cardID: String, private val noteID: String?, private val model: PaperViewModel, private val type: Int) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.setBlock {
            val map = NetPkgUtil.generateMap().also {
                it["cardID"] = cardID
                // A null or empty note ID leaves the key out of the request map.
                if (noteID?.isNotEmpty() == true) it["noteID"] = noteID
            }
            val data = model.paperRepository.getExerciseByCardID(type, map)
            if (data.code == 200) {
                model.exerciseListLiveData.value = data.data
            } else {
                ToastUtil.showToastShort(data.msg)
                model.errorLiveData.value = "getExerciseByCardID"
            }
        }
        // A thrown error reports the same request name as a non-200 response.
        callback.setOnError {
            model.showErrorToast(it)
            model.errorLiveData.value = "getExerciseByCardID"
        }
    }
}
