/*
 * Keeps one listener, set by a view manager, and passes each permission result to it after the
 * platform's own handling. Setting another listener replaces the first, and while none is set the
 * results go nowhere.
 */
package com.veldalin.sns

import android.app.Activity

/**
 * The React Native host activity; it hands its permission results on to the listener that a view
 * manager registered.
 */
class MainActivity : Activity() {
    private var permissionResultListener: OnRequestPermissionResultListener? = null

    fun setOnRequestPermissionResultListener(listener: OnRequestPermissionResultListener) {
        permissionResultListener = listener
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionResultListener?.onRequestPermissionResult(requestCode, permissions, grantResults)
    }

    interface OnRequestPermissionResultListener {
        fun onRequestPermissionResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)
    }
}
