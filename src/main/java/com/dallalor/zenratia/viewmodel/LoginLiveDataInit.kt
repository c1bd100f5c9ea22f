/*
 * Factory lambda creating an empty MutableLiveData that holds a UserInfoBean after login.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.UserInfoBean

internal val loginLiveDataInit = { MutableLiveData<UserInfoBean>() }
