package com.tellerel.core

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellerel.core.activities.MainActivity
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The start (README): the server replacement, then the launcher under Robolectric, signed in as the
 * server's user; prints what the screen shows. The test command does not run it.
 */
class Start : ServerTest() {

    @Test
    fun start() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        waitUntil { V2TIMManager.getInstance().selfInfo != null }
        settle()
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, 1080, 1920)
        println(texts(screen).joinToString("\n"))
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
