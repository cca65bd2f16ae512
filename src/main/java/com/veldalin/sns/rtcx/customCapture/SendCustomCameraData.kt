/*
 * start opens the camera and previews into an unseen texture, with this object as the preview
 * callback. Every frame then goes to onPreviewFrame, which first serves a pending one-shot
 * callback with the raw bytes, then sends either the barrier frame or FURenderer's output as a
 * custom NV21 frame. stop releases the camera, and changeCamera releases it and reopens it on the
 * other side. The switch listener hears true on stop and false on start. The facing, barrier and
 * one-shot callback all persist across stop and start.
 */
package com.veldalin.sns.rtcx.customCapture

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera

import com.faceunity.beautycontrolview.FURenderer
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.veldalin.sns.util.LogUtils

/**
 * Captures the camera (the front one first) and sends each NV21 preview frame, passed through the
 * FURenderer, to the shared TRTCCloud as custom video. While a barrier is shown, a plain frame of
 * the barrier's colour is sent instead of the camera's.
 */
class SendCustomCameraData(private val context: Context) : Camera.PreviewCallback {
    /**
     * Exposed so its settings can be changed; every camera frame sent while no barrier is shown
     * passes through it.
     */
    val fURenderer = FURenderer(context)

    private var camera: Camera? = null
    /**
     * Front by default; only changeCamera changes it, and the value is kept while the camera is
     * closed.
     */
    private var facing = Camera.CameraInfo.CAMERA_FACING_FRONT
    private var cameraSwitchListener: OnCameraSwitchListener? = null
    private var oneShotPreviewCallback: Camera.PreviewCallback? = null
    private var barrierTag: String? = null

    fun setOnCameraSwitchListener(l: OnCameraSwitchListener) {
        cameraSwitchListener = l
    }

    fun start() {
        // A second start while capturing does nothing and does not notify the listener.
        if (camera != null) return
        openCamera()
        // Called on every start, after the camera is open.
        fURenderer.onSurfaceCreated()
        // false means the camera is now open; stop reports true.
        cameraSwitchListener?.onCameraSwitchListener(false)
    }

    fun stop() {
        if (camera == null) return
        releaseCamera()
        cameraSwitchListener?.onCameraSwitchListener(true)
    }

    /**
     * Capture goes on with the other camera; a closed camera is opened on that side at next start.
     */
    fun changeCamera() {
        // Front becomes back and back becomes front; with the camera open, it is released and
        // reopened on the new side without the listener being told.
        facing = if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
        if (camera != null) {
            releaseCamera()
            openCamera()
        }
    }

    /**
     * Shows or hides the barrier "barrierTypeCloseCamera" or "barrierTypeSex" in the frames sent.
     */
    fun showBarrier(isShow: Boolean, tag: String) {
        // Hiding clears any tag. A tag other than the two known ones makes barrierFrame return
        // null, so camera frames are sent as usual.
        barrierTag = if (isShow) tag else null
    }

    /**
     * The callback gets the next preview frame of the open camera, once.
     */
    fun setOneShotPreviewCallback(callback: Camera.PreviewCallback) {
        // A later call before the next frame replaces the pending callback.
        oneShotPreviewCallback = callback
    }

    private fun openCamera() {
        val info = Camera.CameraInfo()
        var cameraId = -1
        // Takes the lowest id whose facing matches; when none matches, cameraId stays -1 and
        // Camera.open() is used instead.
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == facing) {
                cameraId = id
                break
            }
        }
        val opened = if (cameraId >= 0) Camera.open(cameraId) else Camera.open()
        LogUtils.d(TAG, "camera $cameraId opened, facing $facing")
        // The preview runs into a texture that is never shown: only its frames are used.
        opened.setPreviewTexture(SurfaceTexture(0))
        // The callback is set before startPreview, so the first frame already reaches
        // onPreviewFrame.
        opened.setPreviewCallback(this)
        opened.startPreview()
        camera = opened
    }

    private fun releaseCamera() {
        // The callback is removed first, so no frame reaches onPreviewFrame once stopping has
        // begun.
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val oneShot = oneShotPreviewCallback
        // Cleared before it is called, so it gets exactly this frame, and a callback set from
        // inside it waits for the next one.
        oneShotPreviewCallback = null
        // The one-shot callback gets the camera's own bytes, before any barrier or beauty
        // processing.
        oneShot?.onPreviewFrame(data, camera)

        // Width and height come from the camera's preview size (640 x 480 under Robolectric) and
        // describe both the barrier frame and the renderer's output.
        val size = camera.parameters.previewSize
        val frame = TRTCCloudDef.TRTCVideoFrame()
        frame.pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_NV21
        frame.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY
        frame.width = size.width
        frame.height = size.height
        // When a barrier is shown, it replaces the frame entirely and FURenderer is not called for
        // that frame.
        frame.data = barrierFrame(size.width, size.height) ?: fURenderer.onDrawFrame(data, size.width, size.height)
        // The shared instance is looked up on every frame, so once it has been destroyed and made
        // anew, frames reach the new one.
        TRTCCloud.sharedInstance(context).sendCustomVideoData(frame)
    }

    /**
     * A frame of one colour, in NV21 (a Y byte per pixel, then a V and a U byte per 2x2 block):
     * black for the closed camera, pink for the sex barrier; null while no barrier is shown.
     */
    private fun barrierFrame(width: Int, height: Int): ByteArray? {
        val yvu = when (barrierTag) {
            "barrierTypeCloseCamera" -> byteArrayOf(16, 128.toByte(), 128.toByte())
            "barrierTypeSex" -> byteArrayOf(180.toByte(), 160.toByte(), 136.toByte())
            else -> return null
        }
        // For example, 4 x 2 gives 8 Y bytes plus 4 more, 12 in all, with bytes 8 to 11
        // alternating yvu[1] and yvu[2]; 640 x 480 gives 460800. With an odd size the half is
        // rounded down, so 3 x 3 gives 9 + 4.
        val lumaSize = width * height
        return ByteArray(lumaSize + lumaSize / 2) { i ->
            if (i < lumaSize) yvu[0] else yvu[1 + (i - lumaSize) % 2]
        }
    }

    interface OnCameraSwitchListener {
        fun onCameraSwitchListener(isClose: Boolean)
    }

    companion object {
        private const val TAG = "SendCustomCameraData"
    }
}
