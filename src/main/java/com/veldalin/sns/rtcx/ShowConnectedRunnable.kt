package com.veldalin.sns.rtcx

import android.graphics.Color

import com.tencent.trtc.TRTCCloudDef

/**
 * Delayed form of the inline video setup, used when isPleased and isMyself both hold.
 */
class ShowConnectedRunnable(private val listener: TRTCRoomListener, private val userId: String) : Runnable {

  override fun run() {
    if (TRTCViewModule.Companion.tvConnectedStatus != null) {
      TRTCViewModule.Companion.tvConnectedStatus?.text = "正在通话中..."
    }
    if (TRTCViewModule.Companion.trtcVideoLayout != null) {
      // The local camera view, keyed by mUserId, is added before the remote video.
      TRTCViewModule.Companion.trtcVideoLayout?.addCameraView(TRTCViewModule.Companion.mUserId)
    }
    if (TRTCViewModule.Companion.trtcVideoLayout != null) {
      TRTCViewModule.Companion.trtcVideoLayout?.addTxVideo(userId)
    }
    val traceVideoView =
      if (TRTCViewModule.Companion.trtcVideoLayout != null) TRTCViewModule.Companion.trtcVideoLayout?.txCloudVideoView else null
    TRTCViewModule.Companion.mTRTCCloud?.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL)
    // startRemoteView receives null when trtcVideoLayout is absent.
    TRTCViewModule.Companion.mTRTCCloud?.startRemoteView(userId, traceVideoView)
    if (TRTCViewModule.Companion.trtcVideoLayout?.cameraWindowStatus == true) {
      TRTCViewModule.Companion.trtcVideoLayout?.switchVideoView()
    }

    listener.module.showMiniWindowIcon(Color.WHITE)
  }
}
