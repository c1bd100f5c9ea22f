/*
 * A retained Fragment that asks for runtime permissions and publishes the outcome as a
 * PermissionResult through liveData. requestPermissions must run first, because it creates the
 * LiveData that onRequestPermissionsResult later sets to Grant, Rationale or Deny.
 */
package com.jallenia.livepermissions

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

class LiveFragment : Fragment() {

    private val PERMISSIONS_REQUEST_CODE = 100

    lateinit var liveData: MutableLiveData<PermissionResult>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained across configuration changes, so the pending request and its LiveData survive
        // an Activity rotation.
        retainInstance = true
    }

    fun requestPermissions(permissions: Array<String>) {
        // A fresh LiveData is created for each request, so observers must subscribe to liveData
        // after calling this, not before.
        liveData = MutableLiveData()
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            val denyList = mutableListOf<String>()
            val rationaleList = mutableListOf<String>()

            for (result in grantResults.indices) {
                if (grantResults[result] == PackageManager.PERMISSION_DENIED) {
                    if (shouldShowRequestPermissionRationale(permissions[result])) {
                        rationaleList.add(permissions[result])
                    } else {
                        denyList.add(permissions[result])
                    }
                }
            }

            if (denyList.isNullOrEmpty() and rationaleList.isNullOrEmpty()) {
                liveData.value = PermissionResult.Grant
            } else {
                // When some denied permissions can still show a rationale and others cannot, only
                // Rationale is posted.
                if (rationaleList.isNotEmpty()) {
                    liveData.value = PermissionResult.Rationale(rationaleList.toTypedArray())
                } else if (denyList.isNotEmpty()) {
                    liveData.value = PermissionResult.Deny(denyList.toTypedArray())
                }
            }
        }
    }
}
