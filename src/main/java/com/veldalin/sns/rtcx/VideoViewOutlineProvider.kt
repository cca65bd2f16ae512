/*
 * Gives each view an outline of its current size with rounded corners; for example, radius 16 on a
 * 300 x 533 view rounds each corner by 16 px.
 */
package com.veldalin.sns.rtcx

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * A rounded-rectangle outline over the whole view; a radius of 0 gives square corners.
 */
class VideoViewOutlineProvider(private val radius: Float) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
