/*
 * Loads the knowledge list for a province and course through the given CoroutineCallback. On code
 * 200 it publishes the data to knowledgeListLiveData. On any other code, or a thrown error, it
 * sets errorLiveData to the request name.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

internal class ExerciseKnowledgeLaunch(private val province: String,private val course: String,private val model: PaperViewModel): (CoroutineCallback)->Unit {

    override fun invoke(callback: CoroutineCallback) {
        // The params are built once here in invoke and then captured by the block, rather than
        // being built inside the block.
        val map = NetPkgUtil.generateMap().also {
            it["province"] = province
            it["course"] = course
        }
        callback.setBlock{
            val data = model.paperRepository.getExerciseKnowledgeList(map)
            if (data.code == 200)
                model.knowledgeListLiveData.value = data.data
            else {
                ToastUtil.showToastShort(data.msg)
                model.errorLiveData.value = "getExerciseKnowledge"
            }
        }
        callback.setOnError{
            model.showErrorToast(it)
            model.errorLiveData.value = "getExerciseKnowledge"
        }
    }
}
