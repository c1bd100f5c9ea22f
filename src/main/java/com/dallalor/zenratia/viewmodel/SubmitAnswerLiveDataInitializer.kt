/*
 * Returns a new MutableLiveData for a string-keyed map of answers. It holds null until a submit
 * result is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.AnswerBean

import java.util.HashMap

internal object SubmitAnswerLiveDataInitializer : () -> MutableLiveData<HashMap<String, AnswerBean>> {

    override fun invoke(): MutableLiveData<HashMap<String, AnswerBean>> {
        return MutableLiveData()
    }
}
