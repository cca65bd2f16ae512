/*
 * setConfig, the view's config prop, copies the call's settings into the companion, builds the
 * call window inside the frame and starts the looping ringtone. It then registers TRTCRoomListener
 * on the shared TRTCCloud and either enters the room at once (caller) or waits for accept
 * (callee). The window's buttons lead to accept, which enters the room, or to hangRTC, which stops
 * the ringing, leaves the room and posts the window's removal. Because the state is static, only
 * one call is tracked at a time, and the frame created last is the one windows are removed from.
 * Events reach JavaScript through the device event emitter.
 */
package com.veldalin.sns.rtcx

import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.veldalin.sns.R
import com.veldalin.sns.util.LogUtils
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import java.io.IOException

/**
 * The call view: a video or audio call with one target user, its state kept in the companion
 * object that TRTCRoomListener and the runnables read.
 */
class TRTCViewModule(var mApplicationContext: ReactApplicationContext) : SimpleViewManager<TRTCFrameLayout>() {
    companion object {
        const val TRTC_VIEW = "TRTCView"
        const val TAG = "TRTCViewModule"
        // TRTC SDKAppID（测试环境）
        private const val SDK_APP_ID_DEV = 0
        // TRTC SDKAppID（正式环境）
        private const val SDK_APP_ID = 0

        /**
         * Set by startRinging and cleared by stopMediaPlayer; it is set even when the ringtone
         * could not be loaded.
         */
        var mediaPlayer: MediaPlayer? = null
        var isAttached = false
        var isInConnected = false
        var trtcVideoLayout: TRTCVideoLayout? = null
        var isShowSexBarrier = false
        var isShowBarrier = false
        var tvConnectedStatus: TextView? = null
        /**
         * showCallWindow reads this when it adds the local camera view, so setConfig sets it
         * first.
         */
        var mUserId = ""
        var mTRTCCloud: TRTCCloud? = null
        var mTargetUserId = ""
        var isMyself = false
        var isVideo = false
        var isPleased = false
        var mRoomNum = 0
        private var isDev = false
        private var mUserSig = ""
        /**
         * The frame made last by createViewInstance; hideVideoOrAudioWindowAsEnd removes windows
         * from it and returns early while it is null.
         */
        private var mFrameLayout: TRTCFrameLayout? = null
        /**
         * The inflated call window; setVisibility and showMiniWindowIcon do nothing while it is
         * null.
         */
        private var callWindow: View? = null
    }

    override fun createViewInstance(reactContext: ThemedReactContext): TRTCFrameLayout {
        // This overwrites the previous frame, so with two views alive only the newer one is the
        // frame that hideVideoOrAudioWindowAsEnd removes windows from.
        mFrameLayout = TRTCFrameLayout(this, reactContext)
        return mFrameLayout!!
    }

    /**
     * Starts a call: the caller (isMyself) enters the room at once and may cancel; the callee
     * sees accept and reject.
     */
    @ReactProp(name = "config")
    fun setConfig(view: TRTCFrameLayout, config: ReadableMap) {
        // The string keys are required: a missing or null one fails at !! before any window or
        // room is set up.
        mUserId = config.getString("userId")!!
        mUserSig = config.getString("userSig")!!
        mRoomNum = config.getInt("roomNum")
        mTargetUserId = config.getString("targetUserId")!!
        isVideo = config.getBoolean("isVideo")
        isMyself = config.getBoolean("isMyself")
        isPleased = config.getBoolean("isPleased")
        isShowSexBarrier = config.getBoolean("isShowSexBarrier")
        isDev = config.getBoolean("isDev")
        // Reset for every new call, so a previous call's connected state does not carry over.
        isInConnected = false
        LogUtils.d(TAG, "userId=$mUserId,roomNum=$mRoomNum,targetUserId=$mTargetUserId,isVideo=$isVideo,isMyself=$isMyself")

        // The fields above must be set first, because showCallWindow reads isVideo, isPleased,
        // isMyself, isShowSexBarrier and mUserId. The window must also exist before the
        // setVisibility calls below, which look up their buttons in it.
        showCallWindow(view)
        startRinging()
        mTRTCCloud = TRTCCloud.sharedInstance(mApplicationContext)
        // Registered before enterRoom, so the room's callbacks for this call go to
        // TRTCRoomListener.
        mTRTCCloud?.setListener(TRTCRoomListener(this))
        if (isVideo) {
            // Video is captured by the app and pushed as custom data, so custom capture is
            // switched on before the room is entered.
            mTRTCCloud?.enableCustomVideoCapture(true)
        }
        // For example, the caller of a video call enters room roomNum at once and shows the cancel
        // button, while a callee shows the accept group and enters only on accept.
        if (isMyself) {
            enterRoom()
            setVisibility(R.id.btn_cancel, View.VISIBLE)
        } else {
            setVisibility(R.id.ll_accept_group, View.VISIBLE)
        }
    }

    private fun showCallWindow(frame: TRTCFrameLayout) {
        // Inflated without attaching and added last, so the window is drawn above the video layout
        // added before it.
        val window = LayoutInflater.from(frame.context).inflate(R.layout.layout_trtc_call, frame, false)
        tvConnectedStatus = window.findViewById(R.id.tv_connected_status)
        window.findViewById<View>(R.id.btn_accept)?.setOnClickListener { accept() }
        // Reject, cancel and hang-up all end the call the same way.
        window.findViewById<View>(R.id.btn_reject)?.setOnClickListener { hangRTC() }
        window.findViewById<View>(R.id.btn_cancel)?.setOnClickListener { hangRTC() }
        window.findViewById<View>(R.id.btn_hangup)?.setOnClickListener { hangRTC() }
        if (isVideo) {
            val videoLayout = VideoWindowLayout(this, frame.context)
            trtcVideoLayout = videoLayout
            frame.addView(videoLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // A pleased caller's camera view is added once connected, by ShowConnectedRunnable.
            if (!(isPleased && isMyself)) {
                videoLayout.addCameraView(mUserId)
            }
            if (isShowSexBarrier) {
                videoLayout.showBarrier(true, "barrierTypeSex")
            }
        }
        frame.addView(window)
        callWindow = window
    }

    private fun startRinging() {
        // Each call gets a new player, kept in the companion so that stopMediaPlayer can end it
        // from any path.
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setDataSource(mApplicationContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            player.isLooping = true
            player.setOnPreparedListener(PreparedListener)
            // Prepares without blocking; PreparedListener is called once preparation finishes.
            player.prepareAsync()
        } catch (e: IOException) {
            LogUtils.w(TAG, "no ringtone: $e")
        }
    }

    private fun enterRoom() {
        val params = TRTCCloudDef.TRTCParams()
        // isDev chooses between the two app ids.
        params.sdkAppId = if (isDev) SDK_APP_ID_DEV else SDK_APP_ID
        params.userId = mUserId
        params.userSig = mUserSig
        params.roomId = mRoomNum
        // The scene follows isVideo, and local audio starts right after entering, for both video
        // and audio calls.
        mTRTCCloud?.enterRoom(params, if (isVideo) TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL else TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
        mTRTCCloud?.startLocalAudio()
    }

    private fun accept() {
        // The callee enters the room only here, then swaps the accept group for the hang-up group.
        enterRoom()
        hideAcceptGroup()
        showHangupGroup()
    }

    private fun setVisibility(id: Int, visibility: Int) {
        // Does nothing when the window is gone or lacks the id, so the hide and show helpers can
        // be called after hang-up.
        callWindow?.findViewById<View>(id)?.visibility = visibility
    }

    fun hideAcceptGroup() = setVisibility(R.id.ll_accept_group, View.GONE)

    fun hideCancelButton() = setVisibility(R.id.btn_cancel, View.GONE)

    fun hideHangupGroup() = setVisibility(R.id.ll_hangup_group, View.GONE)

    fun showHangupGroup() = setVisibility(R.id.ll_hangup_group, View.VISIBLE)

    fun showMiniWindowIcon(color: Int) {
        // Returns quietly when there is no window or no icon; otherwise it tints the icon with the
        // colour and shows it.
        val icon = callWindow?.findViewById<ImageView>(R.id.iv_mini_window) ?: return
        icon.setColorFilter(color)
        icon.visibility = View.VISIBLE
    }

    fun stopMediaPlayer() {
        // The player is stopped, released and then cleared, so a second call finds null and does
        // nothing.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Ends the call: ringing, the room, local audio, then the window with its camera.
     */
    fun hangRTC() {
        stopMediaPlayer()
        // Leaves the room before stopping local audio, and only then tears down the window.
        mTRTCCloud?.exitRoom()
        mTRTCCloud?.stopLocalAudio()
        hideVideoOrAudioWindowAsEnd()
    }

    /**
     * Closes the window's camera and removes the window from the frame. The removal is posted:
     * this also runs from detach callbacks while the frame walks its children, and runs again from
     * the removed window's own detach, when there is nothing left to do.
     */
    fun hideVideoOrAudioWindowAsEnd() {
        val frame = mFrameLayout ?: return
        // The camera is closed before the references are dropped, since the layout cannot be
        // reached afterwards.
        trtcVideoLayout?.closeCamera()
        val views = listOfNotNull(trtcVideoLayout, callWindow)
        // Cleared at once, before the posted removal runs, so a repeated call finds nothing and
        // posts a removal of an empty list.
        trtcVideoLayout = null
        callWindow = null
        tvConnectedStatus = null
        // The list is captured now, so the posted removal acts on these views even if a new call
        // has set new ones by the time it runs.
        Handler(Looper.getMainLooper()).post { views.forEach { frame.removeView(it) } }
    }

    fun enterRoomSuccessEvent(success: Boolean) = sendEvent("enterRoomSuccessEvent", success)

    fun onEnterRoomError(error: String) = sendEvent("onEnterRoomError", error)

    fun onCallConnected(status: String) = sendEvent("onCallConnected", status)

    fun onCallDisconnected(code: Int) = sendEvent("onCallDisconnected", code)

    /**
     * Every event is sent by name with one value (a Boolean, String or Int) to JavaScript's device
     * event emitter; for example, onCallDisconnected(3) emits "onCallDisconnected" with 3.
     */
    private fun sendEvent(name: String, value: Any) {
        mApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(name, value)
    }

    @ReactMethod
    fun setPrivacyState(isOpen: Boolean) {
        // React Native calls @ReactMethods off the main thread, so the change is posted to the
        // main looper.
        Handler(Looper.getMainLooper()).post(PrivacyStateRunnable(isOpen))
    }

    @ReactMethod
    fun switchCamera() {
        // Does nothing while no video call window exists; shotPreview below behaves the same way.
        trtcVideoLayout?.switchCameraVideoView()
    }

    @ReactMethod
    fun shotPreview(key: String, callback: Callback) {
        trtcVideoLayout?.setOnShotPreview(key, callback)
    }

    /**
     * JavaScript uses this name both for the view and for the module's methods.
     */
    override fun getName(): String {
        return TRTC_VIEW
    }
}
