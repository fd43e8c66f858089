/*
 * Robolectric tests of CouponActivity against the server it inherits from ServerTest. open starts
 * the page the way the app does, through IntentUtils from a BaseActivity host, and builds it from
 * that intent. Rows are reached with DataBindingUtil.getBinding, which finds the binding
 * BaseBinding tagged on each row root. Because loading runs on the Http pool, checks wait with
 * waitUntil or settle. The cases cover the first page, the empty view, paging, claiming once,
 * links and the app-bar styles.
 */
package com.tellerel.core

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.appbar.AppBarLayout
import com.gushenge.core.beans.CouponGame
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tellerel.core.activities.BaseActivity
import com.tellerel.core.activities.GameDetailActivity
import com.tellerel.core.activities.MyCouponActivity
import com.tellerel.core.activities.v3.CouponActivity
import com.tellerel.core.databinding.ItemCouponBinding
import com.tellerel.core.databinding.ItemCouponItemBinding
import com.tellerel.core.utils.IntentUtils
import kotlinx.android.synthetic.main.activity_coupon.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CouponActivityTest : ServerTest() {

    private lateinit var page: CouponActivity

    /**
     * Read fresh on each use, so it always reflects the current page's adapter.
     */
    @Suppress("UNCHECKED_CAST")
    private val adapter get() = page.rvList.adapter as BaseQuickAdapter<CouponGame, *>

    private fun open() {
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        IntentUtils.startActivity(host, CouponActivity::class.java)
        // Builds the page from the intent the host actually sent, so any extras match what
        // IntentUtils passed.
        page = Robolectric.buildActivity(CouponActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * The !! fails the test when a row root carries no binding.
     */
    private fun game(index: Int): ItemCouponBinding = DataBindingUtil.getBinding(page.rvList.rows()[index])!!

    private fun coupon(game: Int, index: Int): ItemCouponItemBinding =
        DataBindingUtil.getBinding(game(game).rvItems.rows()[index])!!

    /**
     * Reads SmartRefreshLayout's private listener fields by reflection, so refresh and load-more
     * can be fired without gestures. The field names must match the library's.
     */
    private fun listener(name: String): Any =
        SmartRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(page.srlRoot)!!

    @Test
    fun opensFirstPageOfGamesWithTheirCoupons() {
        open()
        // Waits for both games and the second name, since the rows fill in asynchronously.
        waitUntil { adapter.data.size == 2 && game(1).tvGameName.text == "通用券" }
        assertEquals("星海传说", game(0).tvGameName.text)
        // The first game shows tvDetail and 通用券 hides it, so tvDetail visibility depends on the
        // game.
        assertEquals(View.VISIBLE, game(0).tvDetail.visibility)
        assertEquals(View.GONE, game(1).tvDetail.visibility)
        assertEquals(2, game(0).rvItems.rows().size)
        assertEquals("满50减10", coupon(0, 1).tvCouponName.text)
        // The 通用券 row, recycled for another game, shows its detail again.
        val row = page.rvList.getChildViewHolder(page.rvList.rows()[1])
        // Rebinds the 通用券 holder at position 0. tvDetail must be set back to VISIBLE, not left
        // GONE from the previous game.
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(row, 0)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.tvDetail).visibility)
    }

    @Test
    fun emptyListShowsTheEmptyView() {
        // With the server stopped every request fails, so the list stays empty. The adapter's
        // empty view then becomes the first row and holds tv1.
        server.stop()
        open()
        settle()
        assertNotNull(page.rvList.rows()[0].findViewById<TextView>(R.id.tv1))
    }

    @Test
    fun loadMoreAppendsAndRefreshReplaces() {
        open()
        waitUntil { adapter.data.size == 2 }
        (listener("mLoadMoreListener") as OnLoadMoreListener).onLoadMore(page.srlRoot)
        waitUntil { adapter.data.size == 3 }
        assertEquals("王者之路", adapter.data[2].name)
        (listener("mRefreshListener") as OnRefreshListener).onRefresh(page.srlRoot)
        waitUntil { adapter.data.size == 2 }
        assertEquals("星海传说", adapter.data[0].name)
    }

    @Test
    fun couponIsClaimedOnce() {
        open()
        waitUntil { adapter.data.size == 2 }
        // The first click claims the coupon and toasts. After the reset, a second click must show
        // no toast at all.
        coupon(0, 0).tvClaim.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "领取成功" }
        ShadowToast.reset()
        coupon(0, 0).tvClaim.performClick()
        settle()
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun linksOpenTheirScreens() {
        open()
        waitUntil { adapter.data.size == 2 }
        // tvMy opens MyCouponActivity, tvMore opens GameDetailActivity with the first game's gid
        // "1", and close finishes the page.
        page.tvMy.performClick()
        assertEquals(MyCouponActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        game(0).tvMore.performClick()
        val detail = shadowOf(page).nextStartedActivity
        assertEquals(GameDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("1", detail.getStringExtra("gid"))
        page.close.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun appBarStatesRestyleTheBar() {
        open()
        // AppBarLayout's private onOffsetChanged(int) is called by reflection to fake scroll
        // offsets: half the range is intermediate, 0 is expanded and the full range is collapsed.
        val scroll = AppBarLayout::class.java.getDeclaredMethod("onOffsetChanged", Int::class.javaPrimitiveType)
        scroll.isAccessible = true
        val range = page.appbar.totalScrollRange
        val lightBar = { page.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0 }
        val dark = page.getColor(R.color.font_33)

        // Intermediate: the title shows in the dark colour and the light-status-bar flag is set.
        scroll.invoke(page.appbar, -range / 2)
        assertEquals(listOf("领券中心", dark, dark, true),
            listOf(page.tvTitle.text, page.tvTitle.currentTextColor, page.tvMy.currentTextColor, lightBar()))
        scroll.invoke(page.appbar, 0)
        // Expanded: the title is empty, both texts are -1 (white), the flag is cleared and the bar
        // background is bg_f8.
        assertEquals(listOf("", -1, -1, false, page.getColor(R.color.bg_f8)),
            listOf(page.tvTitle.text.toString(), page.tvTitle.currentTextColor, page.tvMy.currentTextColor, lightBar(),
                (page.appbar.background as ColorDrawable).color))
        scroll.invoke(page.appbar, -range)
        // Collapsed styles the title and status bar as in the intermediate state.
        assertEquals(listOf("领券中心", dark, true), listOf(page.tvTitle.text, page.tvTitle.currentTextColor, lightBar()))
    }
}
