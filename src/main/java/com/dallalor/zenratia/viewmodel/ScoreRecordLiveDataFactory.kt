/*
 * Stateless factory object: each call builds a new MutableLiveData for paged lists of
 * ScoreRecordBean, with no value until one is posted.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.ScoreRecordBean

object ScoreRecordLiveDataFactory : () -> MutableLiveData<ResponsePageList<ScoreRecordBean>> {
    override fun invoke(): MutableLiveData<ResponsePageList<ScoreRecordBean>> =  MutableLiveData()
}
