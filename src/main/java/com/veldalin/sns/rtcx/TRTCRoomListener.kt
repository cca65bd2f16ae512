/*
 * Receives TRTC SDK callbacks and turns them into call UI and state changes on the module and on
 * the static fields of TRTCViewModule. Most user callbacks first filter by mTargetUserId: when it
 * is set, events from any other user are dropped and that user's audio is muted. The shared
 * isInConnected flag makes onCallConnected fire once per connection, and remote leave and window
 * detach clear it. Video view setup runs either inline or 500 ms later through
 * ShowConnectedRunnable.
 */
package com.veldalin.sns.rtcx

import android.graphics.Color
import android.os.Bundle
import android.os.Handler

import com.veldalin.sns.util.LogUtils
import com.veldalin.sns.util.ToastUtil
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

class TRTCRoomListener internal constructor(val module: TRTCViewModule) : TRTCCloudListener() {

    /**
     * Any SDK error is treated as fatal for the call: it is reported as an enter-room failure,
     * every button group is hidden and the call is hung up.
     */
    override fun onError(errorCode: Int, errMsg: String, extraInfo: Bundle) {
        LogUtils.d("TRTCViewModule", "进入房间失败 errorCode=$errorCode,errorMsg=$errMsg")
        module.onEnterRoomError("errorCode=$errorCode,errorMsg=$errMsg")
        module.hideAcceptGroup()
        module.hideCancelButton()
        module.hideHangupGroup()
        module.hangRTC()
    }

    /**
     * In TRTC a positive result is the time taken to enter in milliseconds and a negative one is
     * an error code; a result of zero also lands in the failure branch here.
     */
    override fun onEnterRoom(result: Long) {
        super.onEnterRoom(result)
        LogUtils.i("TRTCViewModule", "进房成功")
        // When isMyself is false, the media player is stopped as soon as the room is entered.
        if (!TRTCViewModule.isMyself) {
            module.stopMediaPlayer()
        }
        if (result > 0) {
            // Video calls report success 500 ms later through EnterRoomSuccessRunnable; Handler()
            // binds to the Looper of the calling thread.
            if (TRTCViewModule.isVideo) {
                Handler().postDelayed(EnterRoomSuccessRunnable(this), 500)
            } else {
                module.enterRoomSuccessEvent(true)
            }
        } else {
            module.enterRoomSuccessEvent(false)
        }
    }

    override fun onExitRoom(reason: Int) {
        super.onExitRoom(reason)
        LogUtils.d("TRTCViewModule", "退出房间，原因是$reason")
    }

    override fun onRemoteUserEnterRoom(userId: String) {
        super.onRemoteUserEnterRoom(userId)
        LogUtils.d("TRTCViewModule", "userID进来了$userId")
        // An empty target accepts every user; otherwise a non-target user, for example target "b"
        // with "c" joining, is muted and otherwise ignored.
        if (TRTCViewModule.mTargetUserId != "" && TRTCViewModule.mTargetUserId != userId) {
            TRTCViewModule.mTRTCCloud?.muteRemoteAudio(userId, true)
            return
        }
        module.stopMediaPlayer()
        // For isMyself, the cancel and accept buttons give way to the hang-up group once the other
        // side joins.
        if (TRTCViewModule.isMyself) {
            module.hideCancelButton()
            module.hideAcceptGroup()
            module.showHangupGroup()
        }
    }

    override fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
        super.onRemoteUserLeaveRoom(userId, reason)
        LogUtils.d("TRTCViewModule", "onRemoteUserLeaveRoom:userId=$userId,reasion=$reason")
        LogUtils.d("TRTCViewModule", "targetUserID=" + TRTCViewModule.mTargetUserId + ", userid=" + userId)
        // Only the target user's departure ends the call, or anyone's when no target is set;
        // disconnect code 13 is passed to the module.
        if (TRTCViewModule.mTargetUserId != "" && TRTCViewModule.mTargetUserId != userId) {
            return
        }
        TRTCViewModule.isInConnected = false
        module.onCallDisconnected(13)
        module.hideVideoOrAudioWindowAsEnd()
        module.hideHangupGroup()
        module.hangRTC()
    }

    override fun onUserVideoAvailable(userId: String, available: Boolean) {
        super.onUserVideoAvailable(userId, available)
        LogUtils.d("TRTCViewModule", "mTargetUserID=" + TRTCViewModule.mTargetUserId + ",userId =" + userId)
        if (TRTCViewModule.mTargetUserId != "" && TRTCViewModule.mTargetUserId != userId) {
            TRTCViewModule.mTRTCCloud?.muteRemoteAudio(userId, true)
            return
        }
        if (available) {
            // The isInConnected guard makes onCallConnected fire only once, even though this
            // callback can repeat.
            if (!TRTCViewModule.isInConnected) {
                module.onCallConnected("已接通")
                TRTCViewModule.isInConnected = true
            }
            // When isPleased and isMyself are both true, view setup is deferred 500 ms through
            // ShowConnectedRunnable; the inline path below does the same steps but does not add
            // the local camera view.
            if (TRTCViewModule.isPleased && TRTCViewModule.isMyself) {
                Handler().postDelayed(ShowConnectedRunnable(this, userId), 500)
            } else {
                if (TRTCViewModule.tvConnectedStatus != null) {
                    TRTCViewModule.tvConnectedStatus?.text = "正在通话中..."
                }
                if (!TRTCViewModule.isInConnected) {
                    module.onCallConnected("已接通")
                    TRTCViewModule.isInConnected = true
                }
                if (TRTCViewModule.trtcVideoLayout != null) {
                    TRTCViewModule.trtcVideoLayout?.addTxVideo(userId)
                }
                TRTCViewModule.mTRTCCloud?.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL)
                TRTCViewModule.mTRTCCloud?.startRemoteView(userId, TRTCViewModule.trtcVideoLayout?.txCloudVideoView)
                if (TRTCViewModule.trtcVideoLayout?.cameraWindowStatus == true) {
                    TRTCViewModule.trtcVideoLayout?.switchVideoView()
                }
                module.showMiniWindowIcon(Color.WHITE)
            }
            // The mixed stream uses a 360x480 canvas at 800 kbps and 15 fps with a GOP of 3, plus
            // 48 kHz stereo audio at 64 kbps; manual mode takes the layout only from mixUsers.
            val config = TRTCCloudDef.TRTCTranscodingConfig()
            config.videoWidth = 360
            config.videoHeight = 480
            config.videoBitrate = 800
            config.videoFramerate = 15
            config.videoGOP = 3
            config.audioSampleRate = 48000
            config.audioBitrate = 64
            config.audioChannels = 2
            config.mode = TRTCCloudDef.TRTC_TranscodingConfigMode_Manual
            config.mixUsers = ArrayList()
            // The remote user fills the whole canvas at zOrder 0 and carries the room number as
            // its roomId.
            val remoteMixUser = TRTCCloudDef.TRTCMixUser()
            remoteMixUser.userId = userId
            remoteMixUser.zOrder = 0
            remoteMixUser.width = 360
            remoteMixUser.height = 480
            remoteMixUser.roomId = TRTCViewModule.mRoomNum.toString()
            config.mixUsers.add(remoteMixUser)
            // The local user is drawn on top as a 150x200 window with no x or y set; this config
            // is resent on every video-available event and replaces the previous one.
            val localMixUser = TRTCCloudDef.TRTCMixUser()
            localMixUser.userId = TRTCViewModule.mUserId
            localMixUser.zOrder = 1
            localMixUser.width = 150
            localMixUser.height = 200
            config.mixUsers.add(localMixUser)
            TRTCViewModule.mTRTCCloud?.setMixTranscodingConfig(config)
        } else {
            // When video goes away, its view is removed and rendering stops, but the mix config is
            // left as it was.
            if (TRTCViewModule.trtcVideoLayout != null) {
                TRTCViewModule.trtcVideoLayout?.removeTxVideo(userId)
            }
            TRTCViewModule.mTRTCCloud?.stopRemoteView(userId)
        }
    }

    override fun onUserAudioAvailable(userId: String, available: Boolean) {
        super.onUserAudioAvailable(userId, available)
        LogUtils.d("TRTCViewModule", "onUserAudioAvailable==available=>$available")
        LogUtils.d("TRTCViewModule", " audio =mTargetUserID=" + TRTCViewModule.mTargetUserId + ",userId =" + userId)
        // The target filter applies only to audio calls; in a video call this callback does
        // nothing beyond logging.
        if (!TRTCViewModule.isVideo && TRTCViewModule.mTargetUserId != "" && TRTCViewModule.mTargetUserId != userId) {
            TRTCViewModule.mTRTCCloud?.muteRemoteAudio(userId, true)
            return
        }
        if (!TRTCViewModule.isVideo && available) {
            if (TRTCViewModule.tvConnectedStatus != null) {
                TRTCViewModule.tvConnectedStatus?.text = "正在通话中..."
            }
            if (!TRTCViewModule.isInConnected) {
                module.onCallConnected("已接通")
                TRTCViewModule.isInConnected = true
            }
            // Audio calls show a gray mini-window icon, where video calls use white.
            module.showMiniWindowIcon(Color.GRAY)
        }
    }

    override fun onFirstAudioFrame(userId: String) {}
    override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {
        LogUtils.d("TRTCViewModule", "userId=$userId,streamType=$streamType,width=$width,height=$height")
    }

    /**
     * Labels each quality code, then shows at most one toast: a bad or very bad local network
     * first, then a bad or very bad remote one, then a remote abnormal notice.
     */
    override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>) {
        // Only the first remote entry is checked, and its label keeps this default when the list
        // is empty or its code matches no branch.
        var remoteQualityStr = "异常"
        if (remoteQuality.size > 0) {
            when (remoteQuality[0].quality) {
                TRTCCloudDef.TRTC_QUALITY_Unknown -> remoteQualityStr = "UNKNOWN"
                TRTCCloudDef.TRTC_QUALITY_Excellent -> remoteQualityStr = "最好"
                TRTCCloudDef.TRTC_QUALITY_Good -> remoteQualityStr = "好"
                TRTCCloudDef.TRTC_QUALITY_Poor -> remoteQualityStr = "一般"
                TRTCCloudDef.TRTC_QUALITY_Bad -> remoteQualityStr = "差"
                TRTCCloudDef.TRTC_QUALITY_Vbad -> remoteQualityStr = "很差"
                TRTCCloudDef.TRTC_QUALITY_Down -> remoteQualityStr = "不可用"
            }
        }
        // An unmatched local code leaves an empty label, which never triggers a toast.
        var curQualityStr = ""
        when (localQuality.quality) {
            TRTCCloudDef.TRTC_QUALITY_Unknown -> curQualityStr = "UNKNOWN"
            TRTCCloudDef.TRTC_QUALITY_Excellent -> curQualityStr = "最好"
            TRTCCloudDef.TRTC_QUALITY_Good -> curQualityStr = "好"
            TRTCCloudDef.TRTC_QUALITY_Poor -> curQualityStr = "一般"
            TRTCCloudDef.TRTC_QUALITY_Bad -> curQualityStr = "差"
            TRTCCloudDef.TRTC_QUALITY_Vbad -> curQualityStr = "很差"
            TRTCCloudDef.TRTC_QUALITY_Down -> curQualityStr = "不可用"
        }
        if (curQualityStr == "差" || curQualityStr == "很差") {
            ToastUtil.showKevinToast(module.mApplicationContext, "当前你的网络质量$curQualityStr")
            return
        } else if (remoteQualityStr == "差" || remoteQualityStr == "很差") {
            ToastUtil.showKevinToast(module.mApplicationContext, "当前对方网络质量$remoteQualityStr")
            return
        } else if (remoteQualityStr == "异常") {
            if (TRTCViewModule.isInConnected) {
                ToastUtil.showKevinToast(module.mApplicationContext, "当前对方网络$remoteQualityStr")
            }
        }
    }
}
