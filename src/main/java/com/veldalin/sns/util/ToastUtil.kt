/*
 * Shows the text as a short toast from the given context.
 */
package com.veldalin.sns.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun showKevinToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
