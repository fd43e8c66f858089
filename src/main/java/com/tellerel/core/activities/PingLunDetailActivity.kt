/*
 * Shows one dynamic post as a list header above its comments, where each comment can show its own
 * inline replies. From the list, the user can post a comment, reply to a comment, like a comment,
 * or open a second-level reply screen. launch passes the post as the "data" extra. initView reads
 * it back, wires the controls and installs the header, and loadComments then fetches the comments
 * by the post id and hands them to the adapter. dynamicBean is the shared state: it starts as the
 * extra, is replaced by the header request's result, and supplies the id for every send and
 * launch. Sending, pull-to-refresh and a returning result with code 10000 all reload the list.
 */
package com.tellerel.core.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.gushenge.core.beans.DynamicBean
import com.gushenge.core.requests.DynamicRepository
import com.tellerel.core.R
import com.tellerel.core.databinding.ItemDynamicDiscussBinding
import com.tellerel.core.databinding.ItemDynamicTopBinding
import com.tellerel.core.dialog.InputDialogs
import com.tellerel.core.utils.AppUtils
import com.tellerel.core.utils.ViewUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.activity_pinglun_detail.*

class PingLunDetailActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun launch(context: Context, dynamic: DynamicBean) {
            // The post travels as a Serializable extra under "data"; initView reads it back with
            // getSerializableExtra under the same key and casts it to DynamicBean.
            val intent = Intent(context, PingLunDetailActivity::class.java).putExtra("data", dynamic)
            context.startActivity(intent)
        }
    }

    // Starts as the intent's post and is then replaced by the object loadTopDynamic returns; click
    // handlers dereference it with !!, so it must be set before any of them fire.
    private var dynamicBean: DynamicBean? = null
    private var dataBindTop: ItemDynamicTopBinding? = null
    // Refreshed from dynamicBean at the start of every loadComments call.
    private var dynamicId = ""

    private var placeholder = ""
    private var commentText = ""

    // Initial, empty backing list for discussAdapter; fetched comments reach the adapter through
    // setNewInstance rather than by adding to this list.
    private val dataList = ArrayList<DynamicBean>()
    //评论回复
    private val discussAdapter = DiscussAdapter(dataList)

    // While a video is full-screen, back only leaves full-screen; otherwise it closes the
    // activity.
    override fun onBackPressed() {
        if (GSYVideoManager.isFullState(this)) {
            GSYVideoManager.backFromWindowFull(this)
        } else {
            finish()
        }
    }

    /**
     * 加载评论
     */
    fun loadComments() {
        // Returns without loading while no post is known, which is the case before initView has
        // read the extra.
        if (dynamicBean == null) return
        // The empty layout is inflated without a parent and only its tv1 text view is kept, so the
        // view given to the adapter below is that text view's parent.
        val emptyView = LayoutInflater.from(this)
            .inflate(R.layout.empty, null)
            .findViewById<TextView>(R.id.tv1)
        emptyView.text = "暂无评论"
        // Shown below the post's header while the post has no comments.
        discussAdapter.headerWithEmptyEnable = true
        discussAdapter.setEmptyView(emptyView.parent as View)
        dynamicId = dynamicBean!!.id

        // A null response leaves the current list as it was; a non-null one replaces the whole
        // list with its data.
        DynamicRepository.getComments(dynamicId) { response ->
            response?.let {
                discussAdapter.setNewInstance(it.data)
            }
        }
    }

    /**
     * 顶部的展示
     */
    fun initTopView() {
        // Inflated without a parent and not attached here; initView adds its root to the adapter
        // as the header.
        dataBindTop =
            DataBindingUtil.inflate(layoutInflater, R.layout.item_dynamic_top, null, false)
        dataBindTop?.apply {
            // Needs dynamicBean already read from the intent, so initTopView must run after that
            // step; the loaded post becomes both dynamicBean and the header's bound item.
            DynamicRepository.loadTopDynamic(dynamicBean!!.id) { data ->
                dynamicBean = data
                item = data
            }
        }
    }

    fun initView() {
        // Refreshing re-runs initView, which re-reads the extra and rebuilds the header, then
        // reloads comments; the spinner is cleared at once, without waiting for either request.
        swipe.setOnRefreshListener {
            initView()
            loadComments()
            swipe.isRefreshing = false
        }

        // Cast without a null check, so a launch without a DynamicBean under "data" fails here.
        dynamicBean = intent.getSerializableExtra("data") as DynamicBean
        close.setOnClickListener { finish() }

        tvDiscuss.setOnClickListener {
            // When the login check fails, the tap does nothing further.
            if (!AppUtils.isLogin(this))
                return@setOnClickListener

            // the dialog hands the entered text over as the lambda's parameter
            InputDialogs.showCommentDialog(this) {
                // A top-level comment is sent without replyId; on success the whole comment list
                // is fetched again.
                DynamicRepository.sendComment(dynamicBean!!.id, content = it) { success ->
                    if (success) {
                        loadComments()
                    }
                }
            }
        }

        //顶部数据
        initTopView()

        rvList1.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        rvList1.adapter = discussAdapter

        // Clearing headers first means repeated initView calls, from refresh or an activity
        // result, leave exactly one header: the newly inflated post view.
        discussAdapter.removeAllHeaderView()

        discussAdapter.addHeaderView(dataBindTop!!.root)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pinglun_detail)
        initView()
        loadComments()
    }

    // Renders a comment's inline replies with the same layout and binding as DiscussAdapter, but
    // attaches no click handlers to them.
    inner class ReplyAdapter(data: ArrayList<DynamicBean>) :
        BaseQuickAdapter<DynamicBean, BaseDataBindingHolder<ItemDynamicDiscussBinding>>(
            R.layout.item_dynamic_discuss2,
            data
        ) {

        override fun convert(
            holder: BaseDataBindingHolder<ItemDynamicDiscussBinding>,
            item: DynamicBean
        ) {
            val binding = holder.dataBinding
            binding?.apply {
                this.item = item

                // The reply list and the "view all" link are shown only when data_num is nonzero.
                ViewUtils.setVisible(rvList, item.data_num != 0)
                ViewUtils.setVisible(tvShow, item.data_num != 0)
                tvShow.text = "查看全部 ${item.data_num} 条回复"

                // No colors gives plain text, one color a solid color, and two or more a gradient;
                // for example, two colors give a two-stop gradient, with the first also set as the
                // text color. Color.parseColor throws on a malformed string.
                if (item.color.isNullOrEmpty()) {
                    nameView.setGradient(false, null)
                    nameView.text = item.pet_name
                } else if (item.color?.size == 1) {
                    nameView.text = item.pet_name
                    nameView.setGradient(false, null)
                    nameView.setTextColor(Color.parseColor(item.color!![0]))
                } else {
                    val colors = IntArray(item.color!!.size)
                    item.color?.forEachIndexed { index, s ->
                        colors[index] = Color.parseColor(s)
                    }
                    nameView.setTextColor(Color.parseColor(item.color!![0]))
                    nameView.text = item.pet_name
                    nameView.setGradient(true, colors)
                }

                /**
                 * 评论点赞
                 */
                if (item.is_zan == 1) {
                    // is_zan equal to 1 shows the liked icon; any other value shows the unliked
                    // one.
                    val drawable = resources.getDrawable(R.drawable.ic_zan1)
                    binding.likeView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                } else {
                    val drawable = resources.getDrawable(R.drawable.ic_nozan)
                    binding.likeView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                }
            }
        }
    }

    inner class DiscussAdapter(data: ArrayList<DynamicBean>) :
        BaseQuickAdapter<DynamicBean, BaseDataBindingHolder<ItemDynamicDiscussBinding>>(
            R.layout.item_dynamic_discuss2,
            data
        ) {

        override fun convert(
            holder: BaseDataBindingHolder<ItemDynamicDiscussBinding>,
            item: DynamicBean
        ) {
            val binding = holder.dataBinding
            binding?.apply {
                this.item = item

                ViewUtils.setVisible(rvList, item.data_num != 0)
                ViewUtils.setVisible(tvShow, item.data_num != 0)
                tvShow.text = "查看全部 ${item.data_num} 条回复"

                // 查看全部回复
                tvShow.setOnClickListener {
                    // The reply count is copied into pinglun as text before the reply screen
                    // opens, for example data_num 12 becomes "12".
                    item.pinglun = item.data_num.toString()
                    PingLunErJiDetailActivity.launch(
                        this@PingLunDetailActivity,
                        item,
                        dynamicBean!!.id
                    )
                }

                /**
                 * 回复评论
                 */
                replyView.setOnClickListener {
                    // The dialog hint is "回复@" plus the commenter's pet name; the entered text is
                    // sent with replyId set to this comment's id, and the list reloads on success.
                    InputDialogs.showReplyDialog(
                        this@PingLunDetailActivity, "回复@" + item.pet_name
                    ) {
                        DynamicRepository.sendComment(
                            dynamicBean!!.id,
                            replyId = item.id,
                            content = it
                        ) { success ->
                            if (success) {
                                loadComments()
                            }
                        }
                    }
                }

                if (item.color.isNullOrEmpty()) {
                    nameView.setGradient(false, null)
                    nameView.text = item.pet_name
                } else if (item.color?.size == 1) {
                    nameView.text = item.pet_name
                    nameView.setGradient(false, null)
                    nameView.setTextColor(Color.parseColor(item.color!![0]))
                } else {
                    val colors = IntArray(item.color!!.size)
                    item.color?.forEachIndexed { index, s ->
                        colors[index] = Color.parseColor(s)
                    }
                    nameView.setTextColor(Color.parseColor(item.color!![0]))
                    nameView.text = item.pet_name
                    nameView.setGradient(true, colors)
                }

                // 回复区域
                if (item.data != null) {
                    // The inline reply list is rebuilt on every bind from the comment's data, and
                    // tapping any reply opens the same reply screen as the "view all" link.
                    rvList.layoutManager = LinearLayoutManager(this@PingLunDetailActivity)
                    val adapter = ReplyAdapter(item.data!!)
                    adapter.setOnItemClickListener { _, _, _ ->
                        item.pinglun = item.data_num.toString()
                        PingLunErJiDetailActivity.launch(
                            this@PingLunDetailActivity, item, dynamicBean!!.id
                        )
                    }
                    rvList.adapter = adapter
                }

                // Sets the like icon from the server state each time the row is bound.
                if (item.is_zan == 1) {
                    val drawable = resources.getDrawable(R.drawable.ic_zan1)
                    binding.likeView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                } else {
                    val drawable = resources.getDrawable(R.drawable.ic_nozan)
                    binding.likeView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                }

                // 点赞事件
                likeView.setOnClickListener(
                    DiscussLikeClickListener(
                        binding,
                        this@DiscussAdapter,
                        item
                    )
                )
            }
        }
    }

    /** 评论点赞点击监听器 */
    private class DiscussLikeClickListener(
        private val binding: ItemDynamicDiscussBinding,
        private val adapter: BaseQuickAdapter<DynamicBean, *>,
        private val item: DynamicBean
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            // The activity is reached through the adapter's context; if that context is not this
            // activity, the click is ignored.
            val detailActivity = adapter.context as? PingLunDetailActivity ?: return
            if (!AppUtils.isLogin(detailActivity)) {
                return
            }
            // The flag and icon change only after the server reports success. The new state is the
            // opposite of the current one: is_zan 0 becomes 1 with the liked icon, and any other
            // value becomes 0.
            DynamicRepository.zanDiscuss(item.id) { success ->
                if (success) {
                    if (item.is_zan == 0) {
                        item.is_zan = 1
                        val drawable = detailActivity.resources.getDrawable(R.drawable.ic_zan1)
                        binding.likeView.setCompoundDrawablesWithIntrinsicBounds(
                            null, drawable, null, null
                        )
                    } else {
                        item.is_zan = 0
                        val drawable = detailActivity.resources.getDrawable(R.drawable.ic_nozan)
                        binding.likeView.setCompoundDrawablesWithIntrinsicBounds(
                            null, drawable, null, null
                        )
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10000 with RESULT_OK rebuilds the view and reloads comments; any other
        // result is ignored.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            initView()
            loadComments()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses video playback whenever the activity leaves the foreground.
        GSYVideoManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every video player when the activity is destroyed.
        GSYVideoManager.releaseAllVideos()
    }
}
