/*
 * Factory lambda creating an empty MutableLiveData<Any> for the password-change result.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal val ModifyPwdLiveDataInit = { MutableLiveData<Any>() }
