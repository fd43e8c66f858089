package com.tellerel.core.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText

/** The comment input: a text field showing the hint and a send button that hands the text on as entered. */
object InputDialogs {

    fun showCommentDialog(context: Context, send: (String) -> Unit) =
        showReplyDialog(context, "说点什么吧", send)

    fun showReplyDialog(context: Context, hint: String, send: (String) -> Unit) {
        val input = EditText(context)
        input.hint = hint
        AlertDialog.Builder(context)
            .setView(input)
            .setPositiveButton("发送") { _, _ -> send(input.text.toString()) }
            .show()
    }
}
