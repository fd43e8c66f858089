/*
 * Opens PingLunErJiDetailActivity for comment 101 of post 100 and checks the comment header, its
 * replies, reply prefixes, likes, sending and the result given on close. open fetches the comment
 * through DynamicRepository, the way the comment page hands it on, so the comment arrives with its
 * replies. It then builds the activity from the captured launch intent. Row 0 of the list is the
 * header holding the comment, so reply i is rows()[i + 1].
 */
package com.tellerel.core

import android.app.Activity
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gushenge.core.beans.DynamicBean
import com.gushenge.core.config.UserSession
import com.gushenge.core.requests.DynamicRepository
import com.tellerel.core.activities.BaseActivity
import com.tellerel.core.activities.PingLunErJiDetailActivity
import com.tellerel.core.databinding.ItemDynamicDiscuss3Binding
import kotlinx.android.synthetic.main.activity_pinglun_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.ApiServer

class PingLunErJiDetailActivityTest : ServerTest() {

    private lateinit var page: PingLunErJiDetailActivity

    @Suppress("UNCHECKED_CAST")
    private val adapter get() = page.rvList1.adapter as BaseQuickAdapter<DynamicBean, *>

    /**
     * Read again on every access, so it shows the header as it is after any refresh.
     */
    private val top get() = DataBindingUtil.getBinding<ItemDynamicDiscuss3Binding>(adapter.headerLayout!!.getChildAt(0))!!

    /** Opens the replies of the post's first comment, as the comment page hands it on. */
    private fun open() {
        var comment: DynamicBean? = null
        // The first comment of post 100 is 101, the one with two replies.
        DynamicRepository.getComments(ApiServer.POST_ID) { comment = it!!.data[0] }
        waitUntil { comment != null }
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        PingLunErJiDetailActivity.launch(host, comment!!, ApiServer.POST_ID)
        page = Robolectric.buildActivity(PingLunErJiDetailActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        // Comment 101 has two replies, 103 and 104.
        waitUntil { adapter.data.size == 2 }
    }

    /**
     * This does not wait; rows() lays the list out before reading it.
     */
    private fun reply(index: Int): ItemDynamicDiscuss3Binding = DataBindingUtil.getBinding(page.rvList1.rows()[index + 1])!!

    @Test
    fun opensCommentAboveItsReplies() {
        open()
        assertEquals("小红", top.tvName.text)
        assertEquals(0xFFFF0000.toInt(), top.tvName.currentTextColor)
        assertEquals("终于等到了", top.tvContent.text)
        assertEquals(R.drawable.ic_nozan, icon(top.tvZan))
        assertEquals("回复：小红", page.tvSubmit.hint)
        // The count comes from the two replies.
        assertEquals("2条评论", page.tvTitle.text)
        assertEquals("同去同去", reply(0).tvContent.text.toString())
        // 老王 has no colours, and the server sends null for an empty list, so no shader is
        // expected.
        assertNull(reply(0).tvName.paint.shader)
        // Reply 104 is stored with huifu "@老王:", which is put in front of its text.
        assertEquals("@老王:带我一个", reply(1).tvContent.text.toString())
    }

    @Test
    fun replyPrefixIsDroppedWhenEmptyNullOrTheAuthorsName() {
        open()
        // This sets local data only, with no server call. The first two prefixes equal the
        // author's name or the text "null" and must be dropped; the third is kept.
        adapter.setNewInstance(arrayListOf(
            DynamicBean("1", "a", "小红", huifu = "小红"),
            DynamicBean("2", "b", "小红", huifu = "null"),
            DynamicBean("3", "c", "小红", huifu = "@老王:")
        ))
        assertEquals(listOf("a", "b", "@老王:c"), (0..2).map { reply(it).tvContent.text.toString() })
    }

    @Test
    fun likesFollowTheServer() {
        open()
        UserSession.uid = ""
        top.tvZan.performClick()
        settle()
        // The like state is read from the bean in the page's data extra: not liked by 1001, and a
        // count of 1 (only 1003).
        val comment = page.intent.getSerializableExtra("data") as DynamicBean
        assertEquals(listOf(0, "1", "1"), listOf(comment.is_zan, comment.zan_num, top.tvZan.text))
        assertEquals(R.drawable.ic_nozan, icon(top.tvZan))

        UserSession.uid = ApiServer.UID
        // Signed in, 1001 joins the like set, so the count goes from 1 to 2.
        top.tvZan.performClick()
        waitUntil { top.tvZan.text == "2" }
        assertEquals(listOf(1, "2"), listOf(comment.is_zan, comment.zan_num))
        assertEquals(R.drawable.ic_zan1, icon(top.tvZan))

        val row = reply(0)
        // Reply 103 is liked by 1001 and 1002; the click removes 1001, so the count goes from 2 to
        // 1 and is_zan becomes 0.
        assertEquals(R.drawable.ic_zan1, icon(row.tvZan))
        row.tvZan.performClick()
        waitUntil { row.tvZan.text == "1" }
        assertEquals(0, adapter.data[0].is_zan)
        assertEquals("1", adapter.data[0].zan_num)
        assertEquals(R.drawable.ic_nozan, icon(row.tvZan))
    }

    @Test
    fun commentAndReplyReloadAndCloseReturnsOk() {
        open()
        page.tvDiscuss.performClick()
        send("我也来")
        // A new reply under comment 101 raises the title from 2 to 3.
        waitUntil { page.tvTitle.text == "3条评论" }

        // Row 1 is reply 103 by 老王. The reply is addressed to him and stored with the prefix @老王:,
        // and it becomes the fourth item.
        page.rvList1.rows()[1].performClick()
        assertEquals("回复@老王", send("好"))
        waitUntil { adapter.data.size == 4 }
        assertEquals("@老王:好", reply(3).tvContent.text.toString())

        page.close.performClick()
        // Something was sent, so close reports RESULT_OK back to the comment page.
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun refreshKeepsOneHeaderAndUnchangedBackIsNotOk() {
        open()
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(page.swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
        // A refresh must not add a second header.
        assertEquals(1, adapter.headerLayout!!.childCount)

        page.onBackPressed()
        // Refreshing alone changes nothing, so back must not report RESULT_OK.
        assertNotEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }
}
