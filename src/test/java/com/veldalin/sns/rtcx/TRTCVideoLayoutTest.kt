/*
 * Runs on a 360 x 640 dp screen at xhdpi, which is 720 x 1280 px, using the preview manager's
 * TRTCVideoLayout with custom capture switched on. The tests add the camera and the remote video,
 * feed frames through ShadowPreviewCamera and drive taps and drags with synthetic touch events.
 * They then check which view fills the screen, which one is small and on top, where the small one
 * sits, and what was sent to TRTC.
 */
package com.veldalin.sns.rtcx

import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.RelativeLayout
import com.facebook.react.bridge.Callback
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.veldalin.sns.R
import com.veldalin.sns.ReactHost
import com.veldalin.sns.ShadowPreviewCamera
import com.veldalin.sns.rtcx.customCapture.RenderVideoFrame
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TRTCVideoLayoutTest {
    private lateinit var host: ReactHost
    private lateinit var layout: TRTCVideoLayout
    private val trtc get() = TRTCCloud.sharedInstance(host.activity)

    @Before
    fun setUp() {
        host = ReactHost()
        layout = host.createView(host.manager<BeautyVideoPreviewView>()).findViewById(R.id.trtc_video_layout)!!
        // Nothing else in setUp turns custom capture on, since setPreview is not called, so it is
        // switched on directly.
        trtc.enableCustomVideoCapture(true)
    }

    @After
    fun tearDown() = host.close()

    /**
     * The first point is ACTION_DOWN, the last ACTION_UP and any in between ACTION_MOVE, 10 ms
     * apart, at coordinates local to the view; two points make a tap, three a drag.
     */
    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == points.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, x, y, 0))
        }
    }

    private fun tap(view: View) = touch(view, 10f to 10f, 10f to 10f)

    /**
     * A view counts as full screen when its width is MATCH_PARENT; anything else counts as the
     * small window.
     */
    private fun isFullScreen(view: View) = view.layoutParams.width == RelativeLayout.LayoutParams.MATCH_PARENT

    @Test
    fun cameraViewSendsEachFrameToTRTCAndRendersItLocally() {
        layout.addCameraView("7")
        // addCameraView puts the local video view directly into the layout, with a TextureView as
        // its first child and a RenderVideoFrame as TRTC's local render listener.
        assertSame(layout, layout.txLocalVideoView!!.parent)
        assertTrue(layout.txLocalVideoView!!.getChildAt(0) is TextureView)
        assertTrue(trtc.localRenderListener is RenderVideoFrame)
        assertEquals(2, trtc.localRenderPixelFormat)
        assertEquals(3, trtc.localRenderBufferType)

        // A frame of luma 77 arrives at TRTC as a 640 px wide NV21 frame whose first byte is still
        // 77.
        ShadowPreviewCamera.giveFrame(77)
        val frame = trtc.lastVideoFrame!!
        assertEquals(TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_NV21, frame.pixelFormat)
        assertEquals(640, frame.width)
        assertEquals(77, frame.data[0].toInt())

        layout.closeCamera()
        assertTrue(ShadowPreviewCamera.previewing!!.isReleased)
        // Reopening starts a new camera, which the shadow now records, and the local view fills
        // the screen.
        layout.openCameraPreview()
        assertFalse(ShadowPreviewCamera.previewing!!.isReleased)
        assertTrue(isFullScreen(layout.txLocalVideoView!!))
    }

    @Test
    fun tapSwapsTheCameraWithThePlaceholderAndTapOnTheBigOneIsPassedOn() {
        var bigClicks = 0
        layout.setOnBigVideoClickListener(object : TRTCVideoLayout.OnBigVideoClickListener {
            override fun onBigVideoClick() {
                bigClicks++
            }
        })
        // With the camera and no remote user, the placeholder image is the small window.
        layout.addCameraView("7")
        layout.removeTxVideo("9")
        val local = layout.txLocalVideoView!!
        val placeholder = layout.imageView!!
        assertFalse(isFullScreen(placeholder))

        // Tapping the small placeholder swaps the two: the camera becomes small,
        // cameraWindowStatus turns false, and the placeholder fills the screen.
        tap(placeholder)
        assertFalse(layout.cameraWindowStatus)
        assertTrue(isFullScreen(placeholder))
        assertFalse(isFullScreen(local))
        // A tap on the full-screen view goes to the big video listener instead of swapping.
        tap(placeholder)
        assertEquals(1, bigClicks)
        // Tapping the camera, now small, swaps them back.
        tap(local)
        assertTrue(layout.cameraWindowStatus)
        assertTrue(isFullScreen(local))
        // A remote user joining while the camera is small fills the screen behind it.
        tap(placeholder)
        // The remote video takes the placeholder's full-screen place, and the small camera stays
        // the last child, drawn on top.
        layout.addTxVideo("9")
        assertTrue(isFullScreen(layout.txCloudVideoView!!))
        assertSame(local, layout.getChildAt(layout.childCount - 1))
    }

    @Test
    fun remoteVideoTakesThePlaceholdersPlaceAndGivesItBack() {
        layout.addCameraView("7")
        layout.addTxVideo("9")
        val remote = layout.txCloudVideoView!!
        assertSame(layout, remote.parent)

        // Tapping the small remote view makes it fill the screen and the camera small.
        tap(remote)
        assertTrue(isFullScreen(remote))
        // When the remote user leaves, its view is detached; with the camera small, the
        // placeholder takes the full screen.
        layout.removeTxVideo("9")
        assertEquals(null, remote.parent)
        // With the camera small, the placeholder fills the screen behind it.
        assertTrue(isFullScreen(layout.imageView!!))
        assertSame(layout.txLocalVideoView, layout.getChildAt(layout.childCount - 1))
        // Rejoining reattaches the same remote view object and detaches the placeholder.
        layout.addTxVideo("9")
        assertSame(layout, remote.parent)
        assertEquals(null, layout.imageView!!.parent)
    }

    @Test
    fun draggingTheSmallWindowIsClampedToTheScreen() {
        layout.addCameraView("7")
        layout.addTxVideo("9")
        val remote = layout.txCloudVideoView!!
        val params = remote.layoutParams as RelativeLayout.LayoutParams
        // 720 x 1280 px: 20 px side margin, 180 px top margin, a 300 x 533 px window.
        touch(remote, 0f to 0f, -2000f to -2000f, -2000f to -2000f)
        // The small window's margins are kept between 20 and 720 - 20 - 300 = 400 px across and
        // between 180 and 1280 - 180 - 533 = 567 px down; a drag of -2000 px clamps to the
        // minimum.
        assertEquals(20, params.leftMargin)
        assertEquals(180, params.topMargin)
        // A drag of +2000 px clamps to the maximum, 400 and 567.
        touch(remote, 0f to 0f, 2000f to 2000f, 2000f to 2000f)
        assertEquals(720 - 20 - 300, params.leftMargin)
        assertEquals(1280 - 180 - 533, params.topMargin)
        // Starting from 400, 567, a drag of -100 lands inside the range at 300, 467.
        touch(remote, 0f to 0f, -100f to -100f, -100f to -100f)
        assertEquals(300, params.leftMargin)
        assertEquals(467, params.topMargin)
    }

    @Test
    fun shotPreviewAnswersEmptyWithoutStorageAndNothingWhileTheCameraIsClosed() {
        // With external storage removed the shot cannot be stored, so the callback gets an empty
        // string on the next frame.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        layout.addCameraView("7")
        val urls = mutableListOf<Any?>()
        layout.setOnShotPreview("a.jpg", Callback { urls.add(it[0]) })
        ShadowPreviewCamera.giveFrame()
        assertEquals(listOf<Any?>(""), urls)

        // A shot asked for while the camera is closed is never answered, even after reopening and
        // a frame, so the list keeps one entry.
        layout.closeCamera()
        layout.setOnShotPreview("b.jpg", Callback { urls.add(it[0]) })
        layout.openCameraPreview()
        ShadowPreviewCamera.giveFrame()
        // Runs anything the frame posted, so an answer that arrives late would also be counted.
        host.idle()
        assertEquals(1, urls.size)
    }
}
