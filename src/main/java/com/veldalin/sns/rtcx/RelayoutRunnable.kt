/*
 * Forces a full measure and layout pass of a TRTCFrameLayout at its current size.
 */
package com.veldalin.sns.rtcx

import android.view.View

class RelayoutRunnable(private val view: TRTCFrameLayout) : Runnable {

  override fun run() {
    // A zero width or height means the view has no size yet, so the pass is skipped.
    if (view.width > 0 && view.height > 0) { // 连续 几次 都会为每个子view布局 View.MeasureSpec.EXACTLY 而不是 View.MeasureSpec.AT_MOST
      val width = View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
      val height = View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY)
      view.measure(width, height)
      view.layout(view.left, view.top, view.right, view.bottom)
    }
  }
}
