/*
 * Frame layout that reruns layout after each layout request, tracks attachment in
 * TRTCViewModule.isAttached, and hangs up the call when it is removed from the window.
 */
package com.veldalin.sns.rtcx

import android.content.Context
import android.widget.FrameLayout

import com.veldalin.sns.util.LogUtils

class TRTCFrameLayout(private val module: TRTCViewModule, context: Context) : FrameLayout(context) {

  override fun requestLayout() {
    super.requestLayout()
    // Posting defers the forced pass until after the current message, and each requestLayout call
    // posts one more pass.
    post(RelayoutRunnable(this))
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    LogUtils.d("TRTCViewModule", "onAttachedToWindow  FrameLayout")
    TRTCViewModule.isAttached = true
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    LogUtils.d("TRTCViewModule", "onDetachedFromWindow  FrameLayout")
    TRTCViewModule.isAttached = false
    module.hangRTC()

  }
}
