/*
 * Base of the app's screens: each onCreate hands its context to ToastUtils so that toasts work
 * from then on.
 */
package com.tellerel.core.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gushenge.core.ToastUtils

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToastUtils.init(this)
    }
}
