/*
 * Shows a view or removes it from layout: hidden means GONE, not INVISIBLE.
 */
package com.tellerel.core.utils

import android.view.View

object ViewUtils {

    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
