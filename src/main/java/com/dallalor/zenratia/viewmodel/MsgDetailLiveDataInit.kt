/*
 * Factory lambda creating an empty MutableLiveData that holds a single MsgBean.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.MsgBean

internal val MsgDetailLiveDataInit = { MutableLiveData<MsgBean>() }
