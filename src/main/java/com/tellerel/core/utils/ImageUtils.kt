/*
 * Converts dp to pixels, rounding half up: 10dp at density 2.75 gives 28.
 */
package com.tellerel.core.utils

import androidx.fragment.app.Fragment

object ImageUtils {

    fun dpToPx(fragment: Fragment, dp: Int) = (dp * fragment.resources.displayMetrics.density + 0.5f).toInt()
}
