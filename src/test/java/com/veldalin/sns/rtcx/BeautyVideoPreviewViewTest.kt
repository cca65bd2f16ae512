/*
 * Each test gets a fresh ReactHost with one BeautyVideoPreviewView created. It then checks,
 * through the shared TRTCCloud, the shadow camera and the recorded events, what setPreview and the
 * manager's methods did. Permissions are granted only in startPreview, so tests that skip it go
 * through the path that asks for them.
 */
package com.veldalin.sns.rtcx

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import com.facebook.react.bridge.Arguments
import com.faceunity.beautycontrolview.FilterEnum
import com.tencent.trtc.TRTCCloud
import com.veldalin.sns.R
import com.veldalin.sns.ReactHost
import com.veldalin.sns.ShadowPreviewCamera
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BeautyVideoPreviewViewTest {
    private lateinit var host: ReactHost
    private lateinit var manager: BeautyVideoPreviewView
    private lateinit var view: LinearLayout
    private lateinit var layout: TRTCVideoLayout
    /**
     * A getter, so each read returns the shared instance current at that moment; after that
     * instance is destroyed, the next read returns a different one.
     */
    private val trtc get() = TRTCCloud.sharedInstance(host.activity)

    @Before
    fun setUp() {
        host = ReactHost()
        manager = host.manager()
        view = host.createView(manager)
        layout = view.findViewById(R.id.trtc_video_layout)!!
    }

    @After
    fun tearDown() = host.close()

    /**
     * userId 10086 also becomes the room number, as the first two tests check.
     */
    private fun sign(sign: String = "sig") = Arguments.createMap().apply {
        putString("sign", sign)
        putString("userId", "10086")
        putBoolean("isDev", true)
    }

    private fun startPreview() {
        host.grantPermissions()
        manager.setPreview(view, sign())
    }

    @Test
    fun createdViewHoldsVideoLayoutAndTakesTheActivitysPermissionResults() {
        assertTrue(view.findViewById<View>(R.id.trtc_video_layout) is TRTCVideoLayout)
        // No permissions were granted, so setPreview asks for them; the activity's result below is
        // what starts the preview.
        manager.setPreview(view, sign())

        // The activity passes this result to the listener the manager registered; with request
        // 0x1001 and the camera granted, room 10086 is entered.
        host.activity.onRequestPermissionsResult(0x1001, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(10086, trtc.room!!.roomId)
    }

    @Test
    fun signWithPermissionsEntersRoomWithCameraAndAudio() {
        startPreview()
        assertEquals("10086", trtc.room!!.userId)
        assertEquals("sig", trtc.room!!.userSig)
        assertTrue(trtc.customVideoCapture)
        assertTrue(trtc.localAudio)
        // The camera started by the preview is the one the shadow recorded.
        assertTrue(ShadowPreviewCamera.previewing!!.isPreviewing)

        host.idle()
        // Once for the beauty handler, once for entering the room.
        assertEquals(listOf("onPreviewVideoAttach_Event", "onPreviewVideoAttach_Event"), host.events.map { it.name })
        // The second event carries the created view's id as its view tag.
        assertEquals(view.id, host.events[1].viewTag)

        // openCamera with a new signature enters the room again with it.
        manager.openCamera("sig2")
        assertEquals("sig2", trtc.room!!.userSig)
    }

    @Test
    fun withoutPermissionsAsksAndStartsOnlyWhenAllAreGranted() {
        manager.setPreview(view, sign())
        // setPreview without permissions shows this toast and requests all four permissions at
        // once.
        assertEquals("请打开相机权限", ShadowToast.getTextOfLatestToast())
        val request = shadowOf(host.activity).lastRequestedPermission
        assertEquals(4, request.requestedPermissions.size)

        val some = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        // A result with one denial does not start the preview, and neither does an all-granted
        // result carrying another request code; the room stays null after both.
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, some)
        val all = IntArray(4) { PackageManager.PERMISSION_GRANTED }
        host.activity.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, all)
        assertNull(trtc.room)
    }

    @Test
    fun closeCameraPreviewStopsCapture() {
        startPreview()
        // Only capture stops: the camera is released, but the room entered with it is kept.
        manager.closeCameraPreview()
        assertTrue(ShadowPreviewCamera.previewing!!.isReleased)
        assertEquals(10086, trtc.room!!.roomId)
    }

    @Test
    fun detachingClosesCameraLeavesRoomAndDestroysTheSharedCloud() {
        startPreview()
        val cloud = trtc
        // Removing the view runs its detach handling, which releases the camera, exits the room,
        // stops local audio and destroys the shared cloud, so trtc now yields a new instance.
        host.removeView(view)
        assertTrue(ShadowPreviewCamera.previewing!!.isReleased)
        assertNull(cloud.room)
        assertFalse(cloud.localAudio)
        assertNotSame(cloud, trtc)
    }

    @Test
    fun beautyLevelsReachTheRendererOnlyOnceItsHandlerIsInitialised() {
        val renderer = layout.fURender!!
        // Before the preview starts, level changes are not applied at all, so the renderer stays
        // empty and its filter level stays 0.
        manager.updateBlurLevel(50f)
        manager.setFilterLevel(50f)
        assertTrue(renderer.levels.isEmpty())
        assertEquals(0f, renderer.filterLevel)

        startPreview()
        // Each level on the 0 to 100 scale reaches the renderer divided by 100 under the
        // renderer's own key name; for example, 10 becomes 0.1 and 5 becomes 0.05.
        manager.updateBeautyWhite(10f)
        manager.updateBlurLevel(20f)
        manager.updateRedLevel(30f)
        manager.updateBrightEye(40f)
        manager.updateBeautyTeeth(50f)
        manager.updateEyeBigger(60f)
        manager.updateCheekThinner(70f)
        manager.updateChinLevel(80f)
        manager.updateForeheadLevel(90f)
        manager.updateThinNoseLevel(5f)
        manager.updateMouthShapeLevel(15f)
        manager.setFilterLevel(45f)
        assertEquals(mapOf("colorLevel" to 0.1f, "blurLevel" to 0.2f, "redLevel" to 0.3f, "brightEyes" to 0.4f,
                "beautyTeeth" to 0.5f, "enlargeEye" to 0.6f, "cheekThin" to 0.7f, "chinLevel" to 0.8f,
                "foreheadLevel" to 0.9f, "thinNoseLevel" to 0.05f, "mouthShape" to 0.15f), renderer.levels)
        assertEquals(0.45f, renderer.filterLevel)

        // After clearing the effects, the renderer has nothing left to update.
        layout.clearEffect()
        assertFalse(renderer.needUpdateFaceBeauty)
    }

    @Test
    fun filterNamePicksTypeOneFilterAndIgnoresNegativeIndexes() {
        startPreview()
        val renderer = layout.fURender!!
        // -1 is ignored and leaves no filter; 2 picks the third filter of type 1 from FilterEnum.
        manager.setFilterName(-1)
        assertNull(renderer.filter)
        manager.setFilterName(2)
        assertEquals(FilterEnum.getFiltersByFilterType(1)[2].name, renderer.filter!!.name)
    }
}
