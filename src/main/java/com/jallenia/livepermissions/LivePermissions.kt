/*
 * Lets an activity or fragment request runtime permissions and observe the outcome as LiveData.
 * The constructor looks up a headless LiveFragment by TAG in the host's fragment manager and adds
 * one only when none is there, so several LivePermissions on one host share the same fragment.
 * request passes the permissions to that fragment and returns its liveData.
 */
package com.jallenia.livepermissions

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData

/**
 * 运行时权限请求，结果以 LiveData 返回。请求通过一个无界面的 LiveFragment 发出。
 */
class LivePermissions {

    companion object {
        const val TAG = "permissions"
    }

    private val liveFragment: LiveFragment

    constructor(activity: AppCompatActivity) {
        liveFragment = getInstance(activity.supportFragmentManager)
    }

    constructor(fragment: Fragment) {
        liveFragment = getInstance(fragment.childFragmentManager)
    }

    private fun getInstance(fragmentManager: FragmentManager): LiveFragment {
        // A fragment of another type under the same tag makes this cast throw.
        var fragment = fragmentManager.findFragmentByTag(TAG) as LiveFragment?
        if (fragment == null) {
            fragment = LiveFragment()
            // 立即提交，保证 requestPermissions 时 fragment 已经 attach
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        }
        return fragment
    }

    fun request(vararg permissions: String): LiveData<PermissionResult> {
        liveFragment.requestPermissions(arrayOf(*permissions))
        return liveFragment.liveData
    }
}
