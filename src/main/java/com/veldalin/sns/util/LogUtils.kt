/*
 * Passes tag and message straight to android.util.Log at info, debug or warning level.
 */
package com.veldalin.sns.util

import android.util.Log

object LogUtils {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
