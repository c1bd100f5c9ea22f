/*
 * Supplies a fresh, empty MutableLiveData for a list of knowledge entries. Its value stays null
 * until something is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.ExerciseKnowledgeBean

internal object KnowledgeListLiveDataInitializer : () -> MutableLiveData<ArrayList<ExerciseKnowledgeBean>> {

    override fun invoke(): MutableLiveData<ArrayList<ExerciseKnowledgeBean>> {
        return MutableLiveData()
    }
}
