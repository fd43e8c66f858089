package com.tellerel.core.views

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A name: with setGradient(true, colours) its text is painted in a left-to-right gradient over the colours. */
class GradientTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var colors: IntArray? = null

    /** Off, or without colours, the plain text colour shows. */
    fun setGradient(on: Boolean, colors: IntArray?) {
        this.colors = if (on) colors else null
        applyGradient()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyGradient()
    }

    private fun applyGradient() {
        paint.shader = colors?.let {
            LinearGradient(0f, 0f, width.coerceAtLeast(1).toFloat(), 0f, it, null, Shader.TileMode.CLAMP)
        }
        invalidate()
    }
}
