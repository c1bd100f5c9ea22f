/*
 * Factory lambda creating an empty MutableLiveData<Any> for the mark-all-read response.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal val MarkAllMsgReadedLiveDataInit = { MutableLiveData<Any>() }
