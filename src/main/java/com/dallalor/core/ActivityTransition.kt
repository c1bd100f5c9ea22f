/*
 * Kotlin extension helpers that launch an Activity named only by its reified type parameter, from
 * a Context, an Activity or a Fragment. Each one builds an explicit Intent for T and may hand it
 * to the extra lambda, where the caller adds extras or flags. It then starts the Activity either
 * directly or for a result with the given requestCode.
 */
package com.dallalor.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Activity 跳转
 */
inline fun <reified T : Activity> Context.goToActivity() {
    val intent = Intent(this, T::class.java)
    startActivity(intent)
}

inline fun <reified T : Activity> Context.goToActivity(extra: (intent: Intent) -> Unit) {
    val intent = Intent(this, T::class.java)
    // The lambda runs before the Activity is started, so anything it puts on the Intent reaches
    // the new Activity.
    extra(intent)
    startActivity(intent)
}

inline fun <reified T : Activity> Activity.goToActivityForResult(requestCode: Int) {
    val intent = Intent(this, T::class.java)
    startActivityForResult(intent, requestCode)
}

inline fun <reified T : Activity> Activity.goToActivityForResult(requestCode: Int, extra: (intent: Intent) -> Unit) {
    val intent = Intent(this, T::class.java)
    extra(intent)
    startActivityForResult(intent, requestCode)
}

// -------------- fragment

inline fun <reified T : Activity> Fragment.goToActivity() {
    val intent = Intent(this.context, T::class.java)
    startActivity(intent)
}

inline fun <reified T : Activity> Fragment.goToActivity(extra: (intent: Intent) -> Unit) {
    val intent = Intent(this.context, T::class.java)
    extra(intent)
    startActivity(intent)
}

inline fun <reified T : Activity> Fragment.goToActivityForResult(requestCode: Int) {
    val intent = Intent(this.context, T::class.java)
    // This calls the Fragment's own startActivityForResult, so the result is delivered to this
    // Fragment's onActivityResult.
    startActivityForResult(intent, requestCode)
}

inline fun <reified T : Activity> Fragment.goToActivityForResult(requestCode: Int, extra: (intent: Intent) -> Unit) {
    val intent = Intent(this.context, T::class.java)
    extra(intent)
    startActivityForResult(intent, requestCode)
}
