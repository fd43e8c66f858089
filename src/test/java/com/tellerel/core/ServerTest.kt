package com.tellerel.core

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gushenge.core.config.UserSession
import com.gushenge.core.net.WebUrls
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.ApiServer

/** Each test runs against a fresh server replacement, signed in as its user. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    val server = ApiServer()

    @Before
    fun startServer() {
        WebUrls.base = server.start()
        UserSession.uid = ApiServer.UID
    }

    @After
    fun stopServer() = server.stop()

    /** Requests answer on the main looper from other threads: runs it until cond holds. */
    fun waitUntil(cond: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }

    /** Lets any request in flight answer, for checks that nothing changed. */
    fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /** The top compound drawable's resource: the like icon. */
    fun icon(view: TextView): Int = shadowOf(view.compoundDrawables[1] as Drawable).createdFromResId

    /** Types text into the open input dialog and sends it; returns the dialog's hint. */
    fun send(text: String): String {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val input = shadowOf(dialog).view as EditText
        input.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return input.hint.toString()
    }

    /** Lays the list out and returns its rows. */
    fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }
}
