/*
 * Opens PingLunDetailActivity for post 100 of the in-memory server and checks its comments,
 * refresh, comment and reply input, likes, the replies screen and closing. The adapter holds the
 * post's comments: 101 by 小红 and 102 by 阿明. Row 0 of the list is the header showing the post, so
 * comment row i is rows()[i + 1]. A reload is expected to replace the adapter's objects, so the
 * identity checks tell a reload from no change.
 */
package com.tellerel.core

import android.app.Activity
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gushenge.core.beans.DynamicBean
import com.gushenge.core.config.UserSession
import com.tellerel.core.activities.BaseActivity
import com.tellerel.core.activities.PingLunDetailActivity
import com.tellerel.core.activities.PingLunErJiDetailActivity
import com.tellerel.core.databinding.ItemDynamicDiscussBinding
import com.tellerel.core.databinding.ItemDynamicTopBinding
import kotlinx.android.synthetic.main.activity_pinglun_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.ApiServer

class PingLunDetailActivityTest : ServerTest() {

    private lateinit var page: PingLunDetailActivity

    @Suppress("UNCHECKED_CAST")
    private val adapter get() = page.rvList1.adapter as BaseQuickAdapter<DynamicBean, *>

    private fun open(): PingLunDetailActivity {
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        PingLunDetailActivity.launch(host, DynamicBean(ApiServer.POST_ID))
        // The page is started the way the app starts it, through launch from a host activity, and
        // is then built from the intent the host captured.
        page = Robolectric.buildActivity(PingLunDetailActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        // The post has two comments, so two items mean the first load finished.
        waitUntil { adapter.data.size == 2 }
        return page
    }

    private fun comment(index: Int): ItemDynamicDiscussBinding {
        // Waits for index + 2 rows, because the header takes row 0.
        waitUntil { page.rvList1.rows().size > index + 1 }
        return DataBindingUtil.getBinding(page.rvList1.rows()[index + 1])!!
    }

    @Test
    fun opensPostWithItsComments() {
        open()
        val top = DataBindingUtil.getBinding<ItemDynamicTopBinding>(adapter.headerLayout!!.getChildAt(0))!!
        waitUntil { top.tvContent.text == "新服今晚八点开启，大家一起冲！" }
        val first = comment(0)
        waitUntil { first.tvContent.text == "终于等到了" }
        assertEquals("小红", first.nameView.text)
        // 小红's single colour, #FF0000, gives a plain red name with no shader.
        assertEquals(0xFFFF0000.toInt(), first.nameView.currentTextColor)
        assertNull(first.nameView.paint.shader)
        // The like set of comment 101 holds only 1003, so for 1001 the comment shows as not liked.
        assertEquals(R.drawable.ic_nozan, icon(first.likeView))
        // Comment 101 has two replies, 103 and 104, which are shown inline and counted in this
        // link.
        assertEquals("查看全部 2 条回复", first.tvShow.text)
        assertEquals(2, first.rvList.rows().size)
        val second = comment(1)
        // 阿明 has two colours, hence the shader; comment 102 has no replies, so the link stays
        // hidden.
        assertNotNull(second.nameView.paint.shader)
        assertFalse(second.tvShow.isShown)
    }

    @Test
    fun refreshKeepsOneHeader() {
        open()
        val before = adapter.data[0]
        // mListener is private in SwipeRefreshLayout, so reflection fires the same callback a pull
        // would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(page.swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { adapter.data[0] !== before }
        // A reload must refill the header, not add a second one.
        assertEquals(1, adapter.headerLayout!!.childCount)
    }

    @Test
    fun commentIsSentOnlyWhenSignedInAndNotEmpty() {
        open()
        UserSession.uid = ""
        page.tvDiscuss.performClick()
        // Signed out, the input dialog must not open at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        UserSession.uid = ApiServer.UID
        page.tvDiscuss.performClick()
        val before = adapter.data[0]
        send("")
        settle()
        // An empty text must change nothing: after settling, the first item is still the same
        // object, so no reload happened.
        assertSame(before, adapter.data[0])

        page.tvDiscuss.performClick()
        send("我也来")
        waitUntil { adapter.data.size == 3 }
        // The new comment comes after 101 and 102, so it is third.
        assertEquals("我也来", adapter.data[2].content)
    }

    @Test
    fun replyGoesUnderTheComment() {
        open()
        // comment(1) is 阿明's comment 102, hence the hint addressed to him; the reply is filed
        // under 102 and raises its count from 0 to 1.
        comment(1).replyView.performClick()
        assertEquals("回复@阿明", send("有的"))
        waitUntil { adapter.data[1].data_num == 1 }
        assertEquals("有的", adapter.data[1].data!![0].content)
    }

    @Test
    fun likeFlipsOnlyWhenServerConfirms() {
        open()
        val row = comment(0)
        UserSession.uid = ""
        row.likeView.performClick()
        settle()
        // Signed out, the server refuses the like, so is_zan must stay 0.
        assertEquals(0, adapter.data[0].is_zan)

        UserSession.uid = ApiServer.UID
        // The server toggles 1001 in the like set, so two clicks go 0 → 1 → 0 and the icon follows
        // each answer.
        row.likeView.performClick()
        waitUntil { adapter.data[0].is_zan == 1 }
        assertEquals(R.drawable.ic_zan1, icon(row.likeView))
        row.likeView.performClick()
        waitUntil { adapter.data[0].is_zan == 0 }
        assertEquals(R.drawable.ic_nozan, icon(row.likeView))
    }

    @Test
    fun showAllOpensRepliesAndReloadsOnResultOk() {
        open()
        comment(0).tvShow.performClick()
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(PingLunErJiDetailActivity::class.java.name, started.intent.component!!.className)
        // The replies screen is expected under request code 10000; only a RESULT_OK answer to it
        // should reload.
        assertEquals(10000, started.requestCode)
        assertEquals("2", (started.intent.getSerializableExtra("data") as DynamicBean).pinglun)

        val before = adapter.data[0]
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        settle()
        // The cancelled answer leaves the first item as the same object after settling.
        assertSame(before, adapter.data[0])
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, null)
        waitUntil { adapter.data[0] !== before }
    }

    @Test
    fun closeAndBackFinish() {
        // open builds a new activity each time, so page is reassigned before each check.
        open().close.performClick()
        assertTrue(page.isFinishing)
        open().onBackPressed()
        assertTrue(page.isFinishing)
    }
}
