/*
 * Shows or hides the privacy barrier on the shared video layout, then records the requested state
 * in TRTCViewModule.isShowBarrier.
 */
package com.veldalin.sns.rtcx

class PrivacyStateRunnable(private val isOpenPrivacy: Boolean) : Runnable {

  override fun run() {
    if (isOpenPrivacy) {
      if (TRTCViewModule.trtcVideoLayout != null) {
        TRTCViewModule.trtcVideoLayout?.showBarrier(isOpenPrivacy, "barrierTypeCloseCamera")
      }
    } else {
      // Turning privacy off keeps a barrier up when the sex barrier flag is set, and switches it
      // to that type instead of hiding it.
      if (TRTCViewModule.isShowSexBarrier) {
        if (TRTCViewModule.trtcVideoLayout != null) {
          TRTCViewModule.trtcVideoLayout?.showBarrier(true, "barrierTypeSex")
        }
      } else {
        if (TRTCViewModule.trtcVideoLayout != null) {
          TRTCViewModule.trtcVideoLayout?.showBarrier(isOpenPrivacy, "barrierTypeCloseCamera")
        }
      }
    }

    TRTCViewModule.isShowBarrier = isOpenPrivacy
  }
}
