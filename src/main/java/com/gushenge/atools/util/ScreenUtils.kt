/*
 * Small view and screen helpers: changing a view's margins and reading the system status-bar
 * height.
 */
package com.gushenge.atools.util

import android.content.Context
import android.view.View
import android.view.ViewGroup

object ScreenUtils {

    /**
     * The view's layout params must be MarginLayoutParams or the cast throws. requestLayout makes
     * the new margins take effect.
     */
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
        view.requestLayout()
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the platform has no such dimen.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
