/*
 * Makes an ImageView round. loadImage fixes the view's size and clips it to an oval outline.
 * loadBorder paints a white oval ring as the view's background, and the two can be applied to the
 * same view.
 */
package com.gushenge.atools.util

import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView

object CircleImageUtils {

    /** Shows the image round, size pixels across. */
    fun loadImage(view: ImageView, size: Int) {
        // The view must already have layout params. Setting width and height to the same size
        // makes the oval a circle.
        view.layoutParams = view.layoutParams.apply {
            width = size
            height = size
        }
        view.outlineProvider = object : ViewOutlineProvider() {
            // Reads the view's laid-out width and height each time the outline is asked for, so
            // the clip follows the final size.
            override fun getOutline(v: View, outline: Outline) = outline.setOval(0, 0, v.width, v.height)
        }
        view.clipToOutline = true
    }

    /** Draws a round white border, size pixels across, around the image. */
    fun loadBorder(view: ImageView, size: Int) {
        view.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setSize(size, size)
            // The stroke is size/30 pixels with a floor of 2: size 120 gives 4px, and any size
            // under 90 gives 2px.
            setStroke(maxOf(2, size / 30), Color.WHITE)
        }
    }
}
