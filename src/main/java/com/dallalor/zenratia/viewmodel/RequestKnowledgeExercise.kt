package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

suspend fun requestKnowledgeExercise(model: PaperViewModel, params: HashMap<String, String>) {
    val data = model.paperRepository.getKnowledgeExercise(params)
    // Non-200 replies toast the server message, so errorLiveData observers must handle both a
    // String tag and an Int.
    if (data.code != 200) {
        ToastUtil.showToastShort(data.msg)
        // code 170 is reported as the code itself instead of the request name
        if (data.code != 170) model.errorLiveData.value = "getKnowledgeExercise" else model.errorLiveData.value = data.code
    } else {
        model.exerciseListInfoLiveData.value = data.data
    }
}
