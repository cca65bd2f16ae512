/*
 * start hands over the view. Each frame then goes from NV21 to JPEG to Bitmap and is drawn
 * stretched over the whole canvas. A frame is dropped if it arrives before start or before the
 * surface exists, or if decoding or locking the canvas fails.
 */
package com.veldalin.sns.rtcx.customCapture

import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.view.TextureView

import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import java.io.ByteArrayOutputStream

/**
 * Draws each local NV21 frame it receives onto its TextureView, scaled to the view, once the
 * view's surface is available.
 */
class RenderVideoFrame : TRTCCloudListener.TRTCVideoRenderListener {
    private var textureView: TextureView? = null

    fun start(view: TextureView) {
        textureView = view
    }

    override fun onRenderVideoFrame(userId: String?, streamType: Int, frame: TRTCCloudDef.TRTCVideoFrame) {
        val view = textureView ?: return
        if (!view.isAvailable) return
        val jpeg = ByteArrayOutputStream()
        // YuvImage can only encode, so the frame passes through an in-memory JPEG at quality 90 to
        // become a Bitmap; passing null strides lets YuvImage derive them from the width.
        YuvImage(frame.data, ImageFormat.NV21, frame.width, frame.height, null)
                .compressToJpeg(Rect(0, 0, frame.width, frame.height), 90, jpeg)
        val bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()) ?: return
        val canvas = view.lockCanvas() ?: return
        // The frame is stretched to the canvas, so a 640 x 480 frame on a 720 x 1280 view does not
        // keep its aspect ratio.
        canvas.drawBitmap(bitmap, null, Rect(0, 0, canvas.width, canvas.height), null)
        view.unlockCanvasAndPost(canvas)
    }
}
