/*
 * Video layout that tells JavaScript when it enters a window, through an attachWindow device event
 * with attached set to true, and ends the call window when it leaves.
 */
package com.veldalin.sns.rtcx

import android.content.Context

import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.veldalin.sns.util.LogUtils

class VideoWindowLayout(private val module: TRTCViewModule, context: Context) : TRTCVideoLayout(context) {

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    LogUtils.i("TRTCViewModule", "super onAttachedToWindow")
    val params = Arguments.createMap()
    params.putBoolean("attached", true)
    module.mApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("attachWindow", params)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    LogUtils.i("TRTCViewModule", "super onDetachedFromWindow")
    // Leaving the window marks the call disconnected before hiding it, and no event is sent to
    // JavaScript.
    TRTCViewModule.isInConnected = false
    module.hideVideoOrAudioWindowAsEnd()
  }
}
