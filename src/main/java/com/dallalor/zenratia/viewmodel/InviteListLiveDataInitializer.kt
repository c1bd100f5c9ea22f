/*
 * Creates a new MutableLiveData for a paged InviteUserBean list on every invocation, with no value
 * set until one is posted.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.InviteUserBean
import com.dallalor.zenratia.bean.ResponsePageList

private object InviteListLiveDataInitializer : () -> MutableLiveData<ResponsePageList<InviteUserBean>> {
    override fun invoke(): MutableLiveData<ResponsePageList<InviteUserBean>> {
        return MutableLiveData()
    }
}
