package com.tellerel.core.activities.v3

import android.app.Activity
import com.tellerel.core.activities.BaseActivity
import org.jetbrains.anko.startActivity

// Screens that the Me page opens: each opens, no more.

class SignActivity : BaseActivity()

class VipCentreActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity) = activity.startActivity<VipCentreActivity>()
    }
}
