/*
 * Reads screen sizes and converts dp to px from the context's display metrics; getRealScreenHeight
 * asks the window manager's default display instead of the resources.
 */
package com.veldalin.sns.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object DeviceUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * The whole display's height, system bars included.
     */
    fun getRealScreenHeight(context: Context): Int {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }

    fun dpTpx(context: Context, dp: Int): Int = dip2px(context, dp.toFloat())

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at density
     * 1.75 is 17.5 + 0.5 = 18 px.
     */
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
