/*
 * Shows a pull-to-refresh list of games that have coupons, where each row holds a horizontal strip
 * of that game's coupons that can be claimed one by one. Pages from NetApi.loadCoupons go into one
 * list that backs the outer adapter. A refresh reloads page 1 and replaces the rows, while a pull
 * to load more requests the page index that the last response returned. An app bar listener
 * restyles the status bar font, close icon, title and My link as the header collapses or expands.
 */
package com.tellerel.core.activities.v3

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.google.android.material.appbar.AppBarLayout
import com.gushenge.atools.util.ScreenUtils
import com.gushenge.atools.util.StatusBarHelper
import com.gushenge.core.ToastUtils
import com.gushenge.core.beans.Coupon
import com.gushenge.core.beans.CouponGame
import com.gushenge.core.requests.NetApi
import com.tellerel.core.R
import com.tellerel.core.activities.BaseActivity
import com.tellerel.core.activities.GameDetailActivity
import com.tellerel.core.activities.GameDetailActivity.AppBarStateListener.State
import com.tellerel.core.activities.MyCouponActivity
import com.tellerel.core.databinding.ItemCouponBinding
import com.tellerel.core.databinding.ItemCouponItemBinding
import com.tellerel.core.utils.AppUtils
import com.tellerel.core.utils.IntentUtils
import com.tellerel.core.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_coupon.*
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColorResource

class CouponActivity : BaseActivity() {

    /**
     * Backing list shared with gameAdapter, so clearing or filling it here changes what the
     * adapter holds.
     */
    private val coupons = arrayListOf<CouponGame>()
    private val gameAdapter =
        CouponGameAdapter(
            R.layout.item_coupon,
            coupons
        )

    /**
     * Both values are overwritten from each loadCoupons response; pageIndex starts at 1 and is the
     * page requested on the next load more.
     */
    private var pageIndex = 1
    private var pageCount = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)

        initViews()
    }

    /**
     * Page 1 means a fresh load, so the old rows are cleared before the new data is appended; any
     * other page only appends. For example, after a response that returns index 3, the next load
     * more calls loadData(3).
     */
    private fun loadData(page: Int) {
        NetApi.loadCoupons(page) { index, count, data ->
            if (page == 1) {
                coupons.clear()
            }
            gameAdapter.addData(data)
            // The server's index is stored as given, not incremented here, so the response decides
            // which page comes next.
            this.pageIndex = index
            this.pageCount = count
        }
        srlRoot.finishRefresh()
        srlRoot.finishLoadMore()
    }

    private fun initViews() {
        tvMy.setOnClickListener {
            IntentUtils.startActivity(this@CouponActivity, MyCouponActivity::class.java)
        }

        // The first fetch runs before rvList gets its adapter; results still land in the shared
        // list that the adapter wraps.
        loadData(1)

        srlRoot.setOnRefreshListener {
            loadData(1)
        }

        close.setOnClickListener {
            finish()
        }

        srlRoot.setEnableLoadMore(true)
        // Load more runs only on an explicit pull-up, not automatically when the list end is
        // reached.
        srlRoot.setEnableAutoLoadMore(false)
        srlRoot.setOnLoadMoreListener {
            loadData(pageIndex)
        }

        rvList.adapter = gameAdapter
        gameAdapter.setEmptyView(R.layout.empty)

        // Pushes the toolbar down by the status bar height so its content sits below the status
        // bar.
        ScreenUtils.setMargins(toolbar, 0, ScreenUtils.getStatusBarHeight(this), 0, 0)

        appbar.addOnOffsetChangedListener(object : GameDetailActivity.AppBarStateListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout,
                state: State
            ) {
                // Collapsed and intermediate apply the same dark styling: dark status bar font,
                // font_33 icon tint and text colour, and the coupon center title; any other state
                // leaves the bar unchanged.
                when (state) {
                    State.COLLAPSED -> {
                        //折叠

                        StatusBarHelper.setStatusBarDarkFont(this@CouponActivity, true)

                        closeImg.drawable.apply {
                            setTint(resources.getColor(R.color.font_33))
                        }
                        tvTitle.apply {
                            text = getString(R.string.couponCenter)
                            textColorResource = R.color.font_33
                        }
                        tvMy.apply {
                            textColorResource = R.color.font_33
                        }
                    }
                    State.INTERMEDIATE -> {
                        //中间状态

                        StatusBarHelper.setStatusBarDarkFont(this@CouponActivity, true)

                        closeImg.drawable.apply {
                            setTint(resources.getColor(R.color.font_33))
                        }

                        tvTitle.apply {
                            text = getString(R.string.couponCenter)
                            textColorResource = R.color.font_33
                        }

                        tvMy.apply {
                            textColorResource = R.color.font_33
                        }
                    }
                    // Fully expanded: light status bar font, white icon and text, and an empty
                    // title; only this branch sets the app bar background.
                    State.EXPANDED -> {
                        //全展开

                        StatusBarHelper.setStatusBarDarkFont(this@CouponActivity, false)

                        closeImg.drawable.apply {
                            setTint(Color.WHITE)
                        }
                        tvTitle.apply {
                            text = ""
                            textColorResource = R.color.white
                        }
                        tvMy.apply {
                            textColorResource = R.color.white
                        }
                        appbar.apply {
                            backgroundColorResource = R.color.bg_f8
                        }

                    }
                    else -> {
                    }
                }
            }

        })
    }

    /**
     * Outer rows, one per game, each binding the game and building its own coupon strip.
     */
    private inner class CouponGameAdapter(layoutResId: Int, beans: ArrayList<CouponGame>) :
        BaseQuickAdapter<CouponGame, BaseDataBindingHolder<ItemCouponBinding>>(
            layoutResId,
            beans
        ) {
        override fun convert(holder: BaseDataBindingHolder<ItemCouponBinding>, item: CouponGame) {
            // Coupons named "通用券" hide the detail view; a recycled row shows it again for
            // any other game.
            if (item.name == "通用券") {
                ViewUtils.setVisible(holder.getView<View>(R.id.tvDetail), false)
            } else {
                ViewUtils.setVisible(holder.getView<View>(R.id.tvDetail), true)
            }

            holder.dataBinding?.game = item
            // A new inner adapter and horizontal layout manager are created on every bind, so a
            // recycled row is reset to this game's coupons.
            val itemAdapter =
                CouponItemAdapter(
                    R.layout.item_coupon_item,
                    item.list
                )
            val mLayout =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            holder.dataBinding?.rvItems?.apply {
                layoutManager = mLayout
                adapter = itemAdapter
            }

            // More opens the detail page for this game's gid.
            holder.dataBinding?.tvMore?.setOnClickListener {
                AppUtils.openGameDetail(this@CouponActivity, item.gid)
            }
        }
    }

    /**
     * Inner horizontal list, with one cell per coupon of a game.
     */
    private inner class CouponItemAdapter(layoutResId: Int, beans: ArrayList<Coupon>) :
        BaseQuickAdapter<Coupon, BaseDataBindingHolder<ItemCouponItemBinding>>(
            layoutResId,
            beans
        ) {
        override fun convert(
            holder: BaseDataBindingHolder<ItemCouponItemBinding>,
            item: Coupon
        ) {
            holder.dataBinding?.coupon = item

            // Claim sends the coupon id converted with toInt; the success toast shows only when
            // NetApi runs the callback.
            holder.dataBinding?.tvClaim?.setOnClickListener {
                NetApi.claimCoupon(item.id.toInt()) {
                    ToastUtils.showToast(getString(R.string.getSuccess))
                }
            }
        }
    }
}
