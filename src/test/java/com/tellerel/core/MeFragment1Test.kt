/*
 * Drives MainActivity under Robolectric against the in-memory ApiServer and checks the profile
 * page in its first fragment. The cases are a non-member (1001), a member (1002), a second load,
 * the IM profile push, failed sign-in and each button's target. open sets UserSession.uid before
 * the activity is built, and waitUntil then polls until the asynchronous load has filled the bound
 * views. started pops the next started intent, so each click has to be read once and in the same
 * order.
 */
package com.tellerel.core

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.gushenge.core.config.UserSession
import com.gushenge.core.net.WebUrls
import com.tellerel.core.activities.BrowserActivity
import com.tellerel.core.activities.MainActivity
import com.tellerel.core.databinding.MeFragmentV3Binding
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer

class MeFragment1Test : ServerTest() {

    private lateinit var main: MainActivity

    /**
     * Looked up from the first fragment's view on every access, so it follows whichever
     * MainActivity open built last.
     */
    private val page get() = DataBindingUtil.getBinding<MeFragmentV3Binding>(main.supportFragmentManager.fragments[0].requireView())!!

    /**
     * The uid is set before the activity is built so the first load already runs as that user; an
     * empty uid makes the server refuse with its sign-in message.
     */
    private fun open(uid: String = ApiServer.UID): MeFragmentV3Binding {
        UserSession.uid = uid
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return page
    }

    /**
     * Pops the next started intent, or null when nothing was started since the last call.
     */
    private fun started() = shadowOf(main).nextStartedActivity

    private fun visible(vararg views: View) = views.map { it.visibility == View.VISIBLE }

    @Test
    fun fillsThePageForANonMember() {
        val m = open()
        // The conditions come from different parts of the answers: the name, 1001's coins (50) and
        // the notice flag. The wait ends only when all three have arrived.
        waitUntil { m.nickname.text == "阿明" && m.info4.tvInfo.text == "50" && m.ivHasNotice.visibility == View.VISIBLE }
        // User 1001 has two colours, #FFAA00 and #00AAFF, so the name is expected to carry a
        // gradient shader.
        assertNotNull(m.nickname.paint.shader)
        assertEquals("签到", m.tvSign.text)
        assertTrue(m.tvSign.isEnabled)
        assertEquals(R.drawable.bg_sign, shadowOf(m.tvSign.background).createdFromResId)
        assertEquals(listOf(true, false, false, false, true, true),
            visible(m.tvOpen, m.group1, m.xunzhang, m.tips, m.ivBg, m.lingame))
        // Coupons show 0 because a fresh server holds no claims for 1001; points 120, bookings 3
        // and coins 50 are the seeded values.
        assertEquals(listOf("卡券", "0", "积分", "120", "预约", "3", "平台币", "50"),
            listOf(m.info1, m.info2, m.info3, m.info4).flatMap { listOf(it.tvTitle.text, it.tvInfo.text) })
        // The two nav entries and the two circles 1001 joined give two rows each.
        assertEquals(2, m.revNav.rows().size)
        assertEquals(2, m.revGame.rows().size)
    }

    @Test
    fun fillsThePageForAMember() {
        val m = open("1002")
        waitUntil { m.nickname.text == "小红" }
        // 1002 has the single colour #FF0000, so a plain red text colour is expected and no
        // shader.
        assertNull(m.nickname.paint.shader)
        assertEquals(0xFFFF0000.toInt(), m.nickname.currentTextColor)
        assertEquals("已签到", m.tvSign.text)
        assertFalse(m.tvSign.isEnabled)
        assertEquals(R.drawable.bg_signed, shadowOf(m.tvSign.background).createdFromResId)
        assertEquals(listOf(false, true, true, true, false), visible(m.tvOpen, m.group1, m.xunzhang, m.tips, m.lingame))
        // The config gives exp 30 and last_exp 120: 120 − 30 = 90 remaining, and 30 of 120 is 25
        // percent for the bar.
        assertEquals("当前VIP值：30，距离下一级剩余:90", m.tvExp.text)
        assertEquals(25, m.progress.progress)
        assertEquals(listOf("当前VIP1", "VIP2"), listOf(m.tvExp1.text, m.tvExp2.text))
    }

    @Test
    fun aLaterLoadWithCirclesShowsThemAgain() {
        val m = open("1002")
        waitUntil { m.nickname.text == "小红" }
        UserSession.uid = ApiServer.UID
        // Reporting the fragment as shown again, now as 1001, is what makes it load a second time
        // here.
        main.supportFragmentManager.fragments[0].onHiddenChanged(false)
        waitUntil { m.nickname.text == "阿明" }
        // 1002 has no circles, so the first load hid this list; the second load must show it again
        // with 1001's two circles.
        assertEquals(View.VISIBLE, m.lingame.visibility)
        assertEquals(2, m.revGame.rows().size)
    }

    @Test
    fun pushesTheProfileToIm() {
        val m = open()
        waitUntil { m.nickname.text == "阿明" }
        val info = V2TIMManager.getInstance().selfInfo!!
        assertEquals("阿明", info.nickname)
        assertTrue(info.faceUrl!!.endsWith("/img/u1001.png"))
        // The server makes image paths absolute with its base address, so that prefix is stripped
        // before comparing. The two colours are expected joined by a comma.
        assertEquals(mapOf("color" to "#FFAA00,#00AAFF", "medal" to "/img/medal1.png", "headf" to "/img/frame1.png",
            "vip" to "0", "vipimg" to ""), info.customInfo.mapValues { String(it.value).removePrefix(WebUrls.baseUrl()) })
    }

    @Test
    fun signedOutOrRefusedOpensLogin() {
        open("")
        waitUntil { started()?.component?.className?.endsWith("LoginActivity") == true }
        // With the server stopped the request fails outright; that path must also lead to the
        // login screen.
        server.stop()
        val m = open()
        waitUntil { started()?.component?.className?.endsWith("LoginActivity") == true }
        // No user center arrived, so the open button has no link and only shows a toast.
        m.tvOpen.performClick()
        assertEquals("未配置链接", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun buttonsOpenTheirScreens() {
        val m = open()
        waitUntil { m.revGame.rows().size == 2 }
        // Each click is followed by popping one started intent, so this list and the expected
        // names below must stay in the same order.
        val opened = listOf(m.tvSign, m.vipCentreBtn, m.info1.root, m.info2.root, m.noticeBtn, m.settingsBtn,
            m.header, m.userDataBtn, m.tvOpen, m.vipBtn, m.revNav.rows()[0], m.revGame.rows()[0]).map {
            it.performClick()
            started().component!!.className.substringAfterLast('.')
        }
        assertEquals(listOf("SignActivity", "VipCentreActivity", "MyCouponActivity", "PointsMallActivity",
            "NoticeActivity", "SettingsV3Activity", "UserDataActivity", "UserDataActivity", "BrowserActivity",
            "BrowserActivity", "BrowserActivity", "QuanziActivity"), opened)

        m.info4.root.performClick()
        val recharge = started()
        // The recharge intent is used to build a BrowserActivity, so its title and loaded URL can
        // be read.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, recharge).setup().get()
        val shown = browser.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("平台币充值", (shown.getChildAt(0) as TextView).text)
        val url = shadowOf(shown.getChildAt(1) as WebView).lastLoadedUrl
        // The server picks its port at start and t varies, so both are matched with \d+; uid 1001
        // comes from the session.
        assertTrue(url, url.matches(Regex("http://127.0.0.1:\\d+/\\?ct=coin&uid=1001&t=\\d+&sign=b8c37e33defde51cf91e1e03e51657da")))
    }
}
