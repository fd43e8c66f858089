package com.gushenge.atools.util

import android.app.Activity
import android.view.View

object StatusBarHelper {

    /** Dark status-bar icons and text over a light bar, or light ones. */
    fun setStatusBarDarkFont(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
