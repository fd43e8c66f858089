package com.gushenge.core

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast

object ToastUtils {
    @SuppressLint("StaticFieldLeak")
    private var context: Context? = null

    /** Keeps the application context; BaseActivity calls this. */
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** Shows a short toast; does nothing before init. Call on the main thread. */
    fun showToast(msg: String) {
        context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    fun show(msg: String) = showToast(msg)
}
