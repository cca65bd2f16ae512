/*
 * startPreview records the shadowed camera, and giveFrame pushes a frame through that camera's
 * preview callback, so code that reads preview frames runs as it would on a device.
 */
package com.veldalin.sns

import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera

/**
 * Robolectric's camera, remembering the one whose preview was started last, so that the example
 * and the tests give it frames as a device's camera would.
 */
@Implements(Camera::class)
class ShadowPreviewCamera : ShadowCamera() {

    @Implementation
    override fun startPreview() {
        super.startPreview()
        previewing = this
    }

    companion object {
        /**
         * Stays set after the camera is released, so tests can check isReleased on it; ReactHost
         * clears it.
         */
        var previewing: ShadowCamera? = null

        /** One NV21 frame of Robolectric's 640x480 preview, of one grey. */
        fun giveFrame(luma: Byte = 100) {
            // Builds 640 x 480 = 307200 luma bytes at the given value, then 153600 chroma bytes at
            // 128, which in NV21 means no colour. Throws if no preview was started.
            previewing!!.invokePreviewCallback(ByteArray(640 * 480 * 3 / 2) { if (it < 640 * 480) luma else 128.toByte() })
        }
    }
}
