/*
 * Robolectric tests that drive TRTCViewModule through a ReactHost and check how it places, answers
 * and ends calls. Each test builds a fresh host, takes the module from it, creates the frame view,
 * then starts a call by passing a config map to setConfig. The tests read what the module asked of
 * TRTCCloud (room, scene, muted users, remote views, mix config, last video frame) from the shared
 * instance's fields. They play the remote side by calling the listener that the call registered,
 * and ShadowPreviewCamera supplies the camera and its frames. Static fields of TRTCViewModule such
 * as mediaPlayer and trtcVideoLayout hold call state across calls, so each ended call is checked
 * for them being cleared after the main looper idles.
 */
package com.veldalin.sns.rtcx

import android.hardware.Camera
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableMap
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.veldalin.sns.R
import com.veldalin.sns.ReactHost
import com.veldalin.sns.ShadowPreviewCamera
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TRTCViewModuleTest {
    @get:Rule
    val bucket = TemporaryFolder()
    private lateinit var host: ReactHost
    private lateinit var module: TRTCViewModule
    private lateinit var frame: TRTCFrameLayout
    private val trtc get() = TRTCCloud.sharedInstance(host.activity)
    /** The listener that the call registered: calling it plays the remote side. */
    private val remote get() = trtc.listener!!
    /**
     * Each event becomes "name=data", for example enterRoomSuccessEvent=true. attachWindow events
     * are dropped so that lists compare only call events, and the window test reads host.events
     * directly to see them.
     */
    private val events get() = host.events.filter { it.name != "attachWindow" }.map { "${it.name}=${it.data}" }

    @Before
    fun setUp() {
        host = ReactHost()
        module = host.manager()
        // The view is created through the module taken on the line above, so these two steps stay
        // in this order.
        frame = host.createView(module)
    }

    @After
    fun tearDown() = host.close()

    /**
     * Starts a call as JavaScript would. With the defaults, local user 1001 places a video call to
     * 2002 in room 555. The flags turn the user into the callee, make the call audio only, or set
     * the pleased and sex-barrier modes.
     */
    private fun call(isVideo: Boolean = true, isMyself: Boolean = true, isPleased: Boolean = false, isShowSexBarrier: Boolean = false) {
        module.setConfig(frame, Arguments.createMap().apply {
            putString("userId", "1001")
            putString("userSig", "sig")
            putInt("roomNum", 555)
            putString("targetUserId", "2002")
            putBoolean("isVideo", isVideo)
            putBoolean("isMyself", isMyself)
            putBoolean("isPleased", isPleased)
            putBoolean("isShowSexBarrier", isShowSexBarrier)
            putBoolean("isDev", true)
        })
    }

    /**
     * This is false both when the id is missing from the frame and when the view is gone or
     * invisible, because null?.visibility never equals VISIBLE.
     */
    private fun isShown(id: Int) = frame.findViewById<View>(id)?.visibility == View.VISIBLE

    private fun quality(value: Int) = TRTCCloudDef.TRTCQuality().apply { quality = value }

    /**
     * The looper is idled first so that work the module posted runs before the checks. An ended
     * call has released its player and left the room, has local audio off and has emptied the
     * frame.
     */
    private fun assertCallEnded() {
        host.idle()
        assertNull(TRTCViewModule.mediaPlayer)
        assertNull(trtc.room)
        assertFalse(trtc.localAudio)
        assertEquals(0, frame.childCount)
    }

    @Test
    fun callerVideoCallRingsEntersTheRoomAndMayCancel() {
        call()
        assertTrue(remote is TRTCRoomListener)
        assertEquals(555, trtc.room!!.roomId)
        assertEquals(TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL, trtc.scene)
        assertTrue(trtc.customVideoCapture && trtc.localAudio)
        assertTrue(TRTCViewModule.trtcVideoLayout is VideoWindowLayout)
        assertSame(frame, TRTCViewModule.trtcVideoLayout!!.parent)
        assertTrue(ShadowPreviewCamera.previewing!!.isPreviewing)
        assertTrue(isShown(R.id.btn_cancel))
        assertFalse(isShown(R.id.ll_accept_group))
        // Ringing is checked only after idling, because the player is not yet playing when
        // setConfig returns.
        host.idle()
        assertTrue(TRTCViewModule.mediaPlayer!!.isPlaying)

        // Cancelling also releases the preview camera, which the video caller opened as soon as
        // the call started.
        frame.findViewById<View>(R.id.btn_cancel)!!.performClick()
        assertTrue(ShadowPreviewCamera.previewing!!.isReleased)
        assertCallEnded()
    }

    @Test
    fun calleeAcceptsIntoTheRoomAndHangsUp() {
        // A callee does not enter the room until accept is pressed.
        call(isMyself = false)
        assertNull(trtc.room)
        assertTrue(isShown(R.id.ll_accept_group))

        frame.findViewById<View>(R.id.btn_accept)!!.performClick()
        assertEquals(555, trtc.room!!.roomId)
        assertFalse(isShown(R.id.ll_accept_group))
        assertTrue(isShown(R.id.ll_hangup_group))
        host.idle()
        // Entering stops the callee's ringing.
        assertNull(TRTCViewModule.mediaPlayer)

        frame.findViewById<View>(R.id.btn_hangup)!!.performClick()
        assertCallEnded()
    }

    @Test
    fun calleeAudioCallHasNoVideoWindowAndMayReject() {
        // An audio call has no video window and no custom capture, yet the callee still rings.
        call(isVideo = false, isMyself = false)
        assertNull(TRTCViewModule.trtcVideoLayout)
        assertFalse(trtc.customVideoCapture)
        host.idle()
        assertTrue(TRTCViewModule.mediaPlayer!!.isPlaying)

        frame.findViewById<View>(R.id.btn_reject)!!.performClick()
        assertCallEnded()
    }

    @Test
    fun enteringIsReportedAfter500msInVideoCallsAtOnceInAudioCallsAndFailsAtZero() {
        call()
        // In a video call, idling alone reports nothing; the success event comes only after 500 ms
        // of looper time.
        host.idle()
        assertEquals(listOf<String>(), events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("enterRoomSuccessEvent=true"), events)

        // Hanging up and idling ends the first call before a second one starts in the same test.
        module.hangRTC()
        host.idle()
        call(isVideo = false)
        // In an audio call onEnterRoom reports at once: a positive result such as 35 gives true,
        // and 0 gives false.
        remote.onEnterRoom(35)
        remote.onEnterRoom(0)
        assertEquals(listOf("enterRoomSuccessEvent=true", "enterRoomSuccessEvent=true", "enterRoomSuccessEvent=false"), events)
    }

    @Test
    fun targetEnteringStopsRingingAndShowsHangUpWhileOthersAreMuted() {
        call()
        host.idle()
        // User 3003 is not the target 2002, so its video is muted and the ringing goes on; only
        // the target's entry stops it.
        remote.onRemoteUserEnterRoom("3003")
        remote.onUserVideoAvailable("3003", true)
        assertEquals(setOf("3003"), trtc.mutedUsers)
        assertTrue(TRTCViewModule.mediaPlayer!!.isPlaying)

        remote.onRemoteUserEnterRoom("2002")
        assertNull(TRTCViewModule.mediaPlayer)
        assertFalse(isShown(R.id.btn_cancel))
        assertTrue(isShown(R.id.ll_hangup_group))
    }

    @Test
    fun targetVideoConnectsOnceShowsRemoteViewMixesAndFallsBackToThePlaceholder() {
        call()
        remote.onUserVideoAvailable("2002", true)
        // The second report of the same video adds no event, so onCallConnected is sent once.
        remote.onUserVideoAvailable("2002", true)
        assertEquals(listOf("onCallConnected=已接通"), events)
        val layout = TRTCViewModule.trtcVideoLayout!!
        assertEquals("正在通话中...", TRTCViewModule.tvConnectedStatus!!.text)
        assertSame(layout.txCloudVideoView, trtc.remoteViews["2002"])
        assertSame(layout, layout.txCloudVideoView!!.parent)
        assertTrue(isShown(R.id.iv_mini_window))
        // The mix lists the target first and the local user second, with the room number as the
        // string "555".
        assertEquals(listOf("2002", "1001"), trtc.mixConfig!!.mixUsers.map { it.userId })
        assertEquals("555", trtc.mixConfig!!.mixUsers[0].roomId)

        // When the target's video goes off, its remote view is removed and the placeholder image
        // takes its place in the layout.
        remote.onUserVideoAvailable("2002", false)
        assertNull(trtc.remoteViews["2002"])
        assertSame(layout, layout.imageView!!.parent)
    }

    @Test
    fun pleasedCallerGetsCameraAndRemoteView500msAfterConnecting() {
        // In pleased mode the caller has no camera at the start, and video from the target does
        // not set a remote view at once.
        call(isPleased = true)
        assertNull(ShadowPreviewCamera.previewing)
        remote.onUserVideoAvailable("2002", true)
        assertNull(trtc.remoteViews["2002"])

        // After 500 ms of looper time the camera previews and the remote view is bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(ShadowPreviewCamera.previewing!!.isPreviewing)
        assertSame(TRTCViewModule.trtcVideoLayout!!.txCloudVideoView, trtc.remoteViews["2002"])
        assertTrue(isShown(R.id.iv_mini_window))
    }

    @Test
    fun audioAvailabilityConnectsAudioCallsOnly() {
        call()
        // Audio from the target sends no event in a video call; only video connects such a call.
        remote.onUserAudioAvailable("2002", true)
        assertEquals(listOf<String>(), events)

        module.hangRTC()
        host.idle()
        call(isVideo = false)
        // In an audio call, audio from a non-target user 3003 mutes that user, and audio from 2002
        // connects the call.
        remote.onUserAudioAvailable("3003", true)
        remote.onUserAudioAvailable("2002", true)
        assertEquals(listOf("onCallConnected=已接通"), events)
        assertEquals(setOf("3003"), trtc.mutedUsers)
        assertTrue(isShown(R.id.iv_mini_window))
    }

    @Test
    fun targetLeavingDisconnectsWith13AndErrorsEndTheCall() {
        call()
        // A non-target user leaving keeps the room; only the target's departure ends the call.
        remote.onRemoteUserLeaveRoom("3003", 0)
        assertEquals(555, trtc.room!!.roomId)
        remote.onRemoteUserLeaveRoom("2002", 0)
        assertEquals(listOf("onCallDisconnected=13"), events)
        assertCallEnded()

        call(isVideo = false)
        // An error reports its code and message as "errorCode=-100,errorMsg=net" and ends the
        // call.
        remote.onError(-100, "net", Bundle())
        assertEquals("onEnterRoomError=errorCode=-100,errorMsg=net", events.last())
        assertCallEnded()
    }

    @Test
    fun networkQualityToastsOwnBadNetworkBeforeTheOthersAndLostPartnerOnlyWhenConnected() {
        call()
        val good = quality(TRTCCloudDef.TRTC_QUALITY_Good)
        // Good own quality with an empty remote list shows no toast.
        remote.onNetworkQuality(good, arrayListOf())
        assertNull(ShadowToast.getTextOfLatestToast())
        remote.onNetworkQuality(good, arrayListOf(quality(TRTCCloudDef.TRTC_QUALITY_Vbad)))
        assertEquals("当前对方网络质量很差", ShadowToast.getTextOfLatestToast())
        // With own quality Bad and the remote's Vbad, the latest toast is about the local network,
        // not the remote one.
        remote.onNetworkQuality(quality(TRTCCloudDef.TRTC_QUALITY_Bad), arrayListOf(quality(TRTCCloudDef.TRTC_QUALITY_Vbad)))
        assertEquals("当前你的网络质量差", ShadowToast.getTextOfLatestToast())

        remote.onUserVideoAvailable("2002", true)
        // Once connected, an empty remote list gives the toast about the partner's network, even
        // though local quality is good.
        remote.onNetworkQuality(good, arrayListOf())
        assertEquals("当前对方网络异常", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun privacyReplacesTheFramesSentWithTheCameraOrSexBarrier() {
        call()
        // With privacy on, a camera frame whose first byte is 100 is sent as a frame whose first
        // byte is 16, and isShowBarrier is set.
        module.setPrivacyState(true)
        host.idle()
        ShadowPreviewCamera.giveFrame(100)
        assertEquals(16, trtc.lastVideoFrame!!.data[0].toInt())
        assertTrue(TRTCViewModule.isShowBarrier)
        module.setPrivacyState(false)
        host.idle()
        ShadowPreviewCamera.giveFrame(100)
        assertEquals(100, trtc.lastVideoFrame!!.data[0].toInt())

        module.hangRTC()
        host.idle()
        call(isShowSexBarrier = true)
        // Byte is signed, so 180.toByte() is -76, which matches the sent byte read through toInt.
        val sexBarrierLuma = 180.toByte().toInt()
        ShadowPreviewCamera.giveFrame(100)
        assertEquals(sexBarrierLuma, trtc.lastVideoFrame!!.data[0].toInt())
        // With the sex barrier on, turning privacy on and off still sends barrier frames and
        // leaves isShowBarrier false.
        module.setPrivacyState(true)
        module.setPrivacyState(false)
        host.idle()
        ShadowPreviewCamera.giveFrame(100)
        assertEquals(sexBarrierLuma, trtc.lastVideoFrame!!.data[0].toInt())
        assertFalse(TRTCViewModule.isShowBarrier)
    }

    @Test
    fun switchingCameraReopensOnTheOtherSide() {
        // Camera 0 faces back and camera 1 faces front. The call opens id 1, and switching
        // releases it and opens id 0.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        call()
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        val front = ShadowPreviewCamera.previewing!!

        module.switchCamera()
        assertTrue(front.isReleased)
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        assertTrue(ShadowPreviewCamera.previewing!!.isPreviewing)
    }

    @Test
    fun shotPreviewUploadsOneFrameAsJpegUnderTheKey() {
        System.setProperty("upyun.dir", bucket.root.path)
        // External storage is marked mounted so that the temporary JPEG under it can be written
        // and then deleted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        call()
        val urls = mutableListOf<Any?>()
        module.shotPreview("shots/a.jpg", Callback { urls.add(it[0]) })
        ShadowPreviewCamera.giveFrame()
        // Two frames arrive, yet the callback gets a single URL, so only one frame is taken.
        ShadowPreviewCamera.giveFrame()
        host.idle()

        assertEquals(listOf<Any?>("/shots/a.jpg"), urls)
        val jpeg = File(bucket.root, "YOUR_UPYUN_BUCKET/shots/a.jpg").readBytes()
        // A JPEG file starts with the bytes FF D8.
        assertEquals(0xFF, jpeg[0].toInt() and 0xFF)
        assertEquals(0xD8, jpeg[1].toInt() and 0xFF)
        // The temporary JPEG on external storage is gone once the upload is done.
        assertFalse(File(Environment.getExternalStorageDirectory(), "com.veldalin.sns/Temp.jpg").exists())
    }

    @Test
    fun windowAttachIsSentAndDetachingTheViewEndsTheCall() {
        call()
        // attachWindow is the first event sent, with attached set to true.
        assertEquals("attachWindow", host.events[0].name)
        assertEquals(true, (host.events[0].data as WritableMap).getBoolean("attached"))
        remote.onUserVideoAvailable("2002", true)
        assertTrue(TRTCViewModule.isAttached)

        // Removing the view from the host acts like a hang-up: it clears the attached and
        // connected flags, releases the camera and ends the call.
        host.removeView(frame)
        assertFalse(TRTCViewModule.isAttached)
        assertFalse(TRTCViewModule.isInConnected)
        assertTrue(ShadowPreviewCamera.previewing!!.isReleased)
        assertCallEnded()
    }

    @Test
    fun everyLayoutRequestRelaysOutTheFrameAtItsSize() {
        val child = View(host.activity)
        frame.addView(child, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        host.idle()
        // The child stretches to the frame's size, which is nonzero only once layout has run after
        // idling.
        assertTrue(frame.width > 0)
        assertEquals(frame.width, child.width)
        assertEquals(frame.height, child.height)
    }
}
