/*
 * Factory lambda creating an empty MutableLiveData that holds one ResponsePageList page of MsgBean
 * items.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.MsgBean
import com.dallalor.zenratia.bean.ResponsePageList

internal val MsgListLiveDataInit = { MutableLiveData<ResponsePageList<MsgBean>>() }
