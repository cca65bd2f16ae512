/*
 * Delayed UI step for a connected video call: it shows the status text, adds the local camera view
 * and the remote video view, starts rendering the remote user's stream into the layout's video
 * view, swaps the views when the camera window flag is set, and shows a white mini-window icon.
 */
package com.veldalin.sns.rtcx

import android.graphics.Color

import com.tencent.trtc.TRTCCloudDef

class ShowConnectedRunnable(private val listener: TRTCRoomListener, private val userId: String) : Runnable {

  override fun run() {
    if (TRTCViewModule.tvConnectedStatus != null) {
      TRTCViewModule.tvConnectedStatus?.text = "正在通话中..."
    }
    if (TRTCViewModule.trtcVideoLayout != null) {
      TRTCViewModule.trtcVideoLayout?.addCameraView(TRTCViewModule.mUserId)
    }
    if (TRTCViewModule.trtcVideoLayout != null) {
      TRTCViewModule.trtcVideoLayout?.addTxVideo(userId)
    }
    TRTCViewModule.mTRTCCloud?.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL)
    TRTCViewModule.mTRTCCloud?.startRemoteView(userId, TRTCViewModule.trtcVideoLayout?.txCloudVideoView)
    if (TRTCViewModule.trtcVideoLayout?.cameraWindowStatus == true) {
      TRTCViewModule.trtcVideoLayout?.switchVideoView()
    }

    listener.module.showMiniWindowIcon(Color.WHITE)
  }
}
