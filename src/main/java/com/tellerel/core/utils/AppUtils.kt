package com.tellerel.core.utils

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.gushenge.core.config.UserSession
import com.tellerel.core.activities.GameDetailActivity
import com.tellerel.core.activities.LoginActivity
import com.tellerel.core.activities.QuanziActivity
import org.jetbrains.anko.startActivity
import java.security.MessageDigest

object AppUtils {

    /** Signed in means the session has a uid. */
    fun isLogin() = UserSession.uid.isNotEmpty()

    fun isLogin(context: Context) = isLogin()

    /** Opens LoginActivity when signed out; returns whether signed in. */
    fun checkLogin(activity: Activity): Boolean {
        if (!isLogin()) {
            activity.startActivity<LoginActivity>()
        }
        return isLogin()
    }

    fun checkLogin(fragment: Fragment) = checkLogin(fragment.requireActivity())

    fun openGameDetail(context: Context, gid: String) = context.startActivity<GameDetailActivity>("gid" to gid)

    fun openQuanzi(context: Context, id: String) = context.startActivity<QuanziActivity>("id" to id)

    /** Seconds since the epoch. */
    fun timestamp() = System.currentTimeMillis() / 1000

    /** The MD5 hex of the uid. */
    fun sign(uid: String) = MessageDigest.getInstance("MD5").digest(uid.toByteArray())
        .joinToString("") { "%02x".format(it) }
}
