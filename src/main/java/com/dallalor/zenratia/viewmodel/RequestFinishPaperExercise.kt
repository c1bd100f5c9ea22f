/*
 * Submits the finish-paper params. On code 200 it publishes the whole response, not only its data
 * field. Otherwise it toasts the message and sets errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

suspend fun requestFinishPaperExercise(model: PaperViewModel, params: HashMap<String, String>) {
    val data = model.paperRepository.finishPaperExercise(params)
    if (data.code != 200) {
        ToastUtil.showToastShort(data.msg)
        model.errorLiveData.value = "finishPaperExercise"
    } else {
        model.finishPaperExerciseLiveData.value = data
    }
}
