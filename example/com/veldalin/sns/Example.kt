/*
 * Runs one preview and one video call end to end through ReactHost, with ShadowPreviewCamera
 * feeding the camera and the other party played by calling the room listener directly. It prints
 * the TRTCCloud state at three moments and the JavaScript events at the end. The preview and the
 * call both use the one shared TRTCCloud, so each print shows what the last step left in it.
 */
package com.veldalin.sns

import android.os.Looper
import android.view.View
import com.facebook.react.bridge.Arguments
import com.tencent.trtc.TRTCCloud
import com.veldalin.sns.rtcx.BeautyVideoPreviewView
import com.veldalin.sns.rtcx.TRTCVideoLayout
import com.veldalin.sns.rtcx.TRTCViewModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's example: React Native's part, done by ReactHost, for one preview and one video
 * call as the caller. It prints what JavaScript received and what the TRTC stand-in was given.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val host = ReactHost()
        // Permissions are granted before setPreview, so the preview starts at once instead of
        // asking the activity for them.
        host.grantPermissions()
        val preview = host.manager<BeautyVideoPreviewView>()
        val callView = host.manager<TRTCViewModule>()
        val previewView = host.createView(preview)
        val callFrame = host.createView(callView)

        preview.setPreview(previewView, Arguments.createMap().apply {
            putString("sign", "preview-sig")
            putString("userId", "10086")
            putBoolean("isDev", true)
        })
        // The level is given on a 0 to 100 scale; the renderer keeps it divided by 100, so 60
        // appears as 0.6 in the print below.
        preview.updateBlurLevel(60f)
        ShadowPreviewCamera.giveFrame()
        // Runs what the frame and the preview's setup posted to the main thread, before the
        // renderer is read.
        host.idle()
        // The renderer inside the preview's video layout; its levels show what the manager passed
        // on once the preview had started.
        val renderer = previewView.findViewById<TRTCVideoLayout>(R.id.trtc_video_layout)!!.fURender!!
        println("Beauty renderer's levels: ${renderer.levels}")
        printTRTC("after the preview")

        callView.setConfig(callFrame, Arguments.createMap().apply {
            putString("userId", "1001")
            putString("userSig", "call-sig")
            putInt("roomNum", 555)
            putString("targetUserId", "2002")
            putBoolean("isVideo", true)
            putBoolean("isMyself", true)
            putBoolean("isPleased", false)
            putBoolean("isShowSexBarrier", false)
            putBoolean("isDev", true)
        })
        host.idle()
        // Advances the main looper's clock by 500 ms, so runnables posted with a delay of up to
        // that long also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The other side: it enters the room and its video becomes available.
        val remote = TRTCCloud.sharedInstance(host.activity).listener!!
        // Both callbacks go to the TRTCRoomListener that setConfig registered, as the SDK would
        // call them when user 2002 joins.
        remote.onRemoteUserEnterRoom("2002")
        remote.onUserVideoAvailable("2002", true)
        ShadowPreviewCamera.giveFrame()
        printTRTC("during the call")

        // The hang-up button runs hangRTC; the idle after it runs the window removal that hangRTC
        // posts.
        callFrame.findViewById<View>(R.id.btn_hangup)!!.performClick()
        host.idle()
        printTRTC("after hanging up")

        println("Events sent to JavaScript:")
        host.events.forEach { println("  $it") }
        // Detaching the views runs their detach handling, which for the preview releases the
        // camera, leaves the room and destroys the shared TRTCCloud.
        host.close()
    }

    private fun printTRTC(moment: String) {
        val trtc = TRTCCloud.sharedInstance(null)
        // Prints "no room" while no room is entered; otherwise the room's id, user and signature.
        val room = trtc.room?.let { "room ${it.roomId} as user ${it.userId} (sig ${it.userSig})" } ?: "no room"
        val frame = trtc.lastVideoFrame?.let { "${it.width}x${it.height} format ${it.pixelFormat}" }
        // Any part the cloud never received prints as null, for example the last frame before any
        // frame is sent or the mix users when no mix is configured.
        println("TRTC $moment: $room, listener ${trtc.listener?.javaClass?.name?.substringAfterLast('.')}, custom capture ${trtc.customVideoCapture}, " +
                "local audio ${trtc.localAudio}, last frame sent $frame, remote views ${trtc.remoteViews.keys}, " +
                "mix ${trtc.mixConfig?.mixUsers?.map { it.userId }}, muted ${trtc.mutedUsers}")
    }
}
