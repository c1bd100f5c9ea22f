package com.dallalor.zenratia.data

/**
 * Whether a user is logged in; HlsApp sets it from the saved token and on login and logout.
 */
var loginState: Boolean = false

@JvmName("loginState")
fun getLoginState(): Boolean = loginState
