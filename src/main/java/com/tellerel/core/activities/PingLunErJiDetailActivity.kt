/*
 * Shows one comment of a dynamic with its replies, and lets the user like the comment or any reply
 * and post new replies. The launch helper starts the screen for a result, passing the comment bean
 * and the dynamic id as extras. onCreate sets the layout, then runs initView to read those extras
 * and build the header, and only after that runs loadComments, which needs the bean. The header
 * and each reply row use the same item layout, and both like listeners flip the bean's liked state
 * locally while showing the server's count. A successful comment or reply sets the changed flag,
 * which becomes RESULT_OK when the screen closes.
 */
package com.tellerel.core.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.gushenge.core.beans.DynamicBean
import com.gushenge.core.requests.DynamicRepository
import com.tellerel.core.R
import com.tellerel.core.databinding.ItemDynamicDiscuss3Binding
import com.tellerel.core.dialog.InputDialogs
import com.tellerel.core.utils.AppUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager

class PingLunErJiDetailActivity : BaseActivity() {

    /**
     * Becomes true only after a comment or reply succeeds; close and back then report RESULT_OK so
     * the caller can refresh.
     */
    private var changed = false
    private lateinit var dynamicId: String
    private var bean: DynamicBean? = null

    private var topicId = ""
    /**
     * Initial backing list for the adapter; loadComments later hands the adapter the fetched list
     * through setNewInstance instead of adding to this one.
     */
    private val commentList:ArrayList< DynamicBean> = arrayListOf()
    private val adapter = DynamicCommentAdapter(commentList)


    /**
     * 评论列表
     */
    @SuppressLint("SetTextI18n")
    private fun loadComments() {
        // Returns quietly until initView has set the bean, so the call order in onCreate matters.
        if (bean == null) {
            return
        }
        val empty = LayoutInflater.from(this).inflate(R.layout.empty, null)
        val tv1 = empty.findViewById<TextView>(R.id.tv1)
        tv1.text = "暂无评论"
        // Replies are fetched by the parent comment's id, which is also kept in topicId.
        topicId = bean!!.id
        // On failure the callback gets null and the title and list stay as they were. On success
        // the title shows the reply count, so 3 replies give "3条评论", and the adapter's data is
        // replaced as a whole.
        DynamicRepository.commentReplies(topicId) {
            if (it != null) {
                findViewById<TextView>(R.id.tvTitle).text = "${it.data.size}条评论"
                adapter.setNewInstance(it.data)
            }
        }
    }

    private var dataBinding: ItemDynamicDiscuss3Binding? = null

    @SuppressLint("SetTextI18n")
    private fun initTopView() {
        // Builds the header from the same layout that reply rows use; initView adds its root to
        // the list as a header.
        dataBinding = DataBindingUtil.inflate<ItemDynamicDiscuss3Binding>(
            layoutInflater,
            R.layout.item_dynamic_discuss3,
            null,
            true
        )
        dataBinding?.let {
            // Refresh reruns initView, which re-reads the intent extras and rebuilds this header,
            // then reloads the replies. The spinner is cleared at once, not when the request
            // returns.
            findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
                initView()
                loadComments()
                findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            }
            val b = bean
            if (b != null) {
                it.setData(b)
                it.tvContent.text = b.content

                // The bottom input hint names the comment's author as the person being replied to.
                findViewById<TextView>(R.id.tvSubmit).hint = "回复：${b.pet_name}"

                Glide.with(this).load(b.face)
                    .into(it.ivFace)


                // The name colors pick the style. With no colors the name is plain text without a
                // gradient, with one color it takes that solid color, and with two or more it gets
                // a gradient over all of them, with the first also set as the text color.
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                val color = b.color
                if (color == null || color.isEmpty()) {
                    it.tvName.setGradient(false, null)
                    it.tvName.text = b.pet_name
                } else if (color.size == 1) {
                    it.tvName.text = b.pet_name
                    it.tvName.setGradient(
                        false,
                        null
                    )
                    it.tvName.setTextColor(Color.parseColor(color[0]))
                } else {
                    val colors =
                        IntArray(color.size)
                    color.forEachIndexed { index, s ->
                        colors[index] = Color.parseColor(s)
                    }
                    it.tvName.setTextColor(
                        Color.parseColor(
                            color[0]
                        )
                    )
                    it.tvName.text = b.pet_name
                    it.tvName.setGradient(true, colors)
                }

                when {
                    // Only is_zan equal to 1 counts as liked; any other value shows the unliked
                    // icon.
                    b.is_zan == 1 -> {
                        val drawable = resources.getDrawable(R.drawable.ic_zan1)
                        it.tvZan.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }
                    else -> {
                        val drawable = resources.getDrawable(R.drawable.ic_nozan)
                        it.tvZan.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }
                }
                it.tvZan.setOnClickListener(
                    ZanClickListener(
                        b,
                        it,
                        this
                    )
                )
            }
        }
    }

    /**
     * Likes or unlikes the header comment and mirrors the outcome in the header binding.
     */
    class ZanClickListener(
        val dynamicBean: DynamicBean,
        val dataBinding: ItemDynamicDiscuss3Binding,
        val context: PingLunErJiDetailActivity
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            // A non-null response flips is_zan and shifts zan_num by one locally, so is_zan 0 with
            // "5" becomes 1 with "6", while the displayed count comes from the response. zan_num
            // must parse as an integer, or toInt throws NumberFormatException. Any other response
            // shows a toast.
            DynamicRepository.zan(dynamicBean.id) {
                when {
                    it != null -> {
                        when {
                            dynamicBean.is_zan == 0 -> {
                                val drawable = context.resources.getDrawable(R.drawable.ic_zan1)
                                dataBinding.tvZan.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    drawable,
                                    null,
                                    null
                                )
                                dynamicBean.is_zan = 1
                                dynamicBean.zan_num = (dynamicBean.zan_num.toInt() + 1).toString()
                            }
                            else -> {
                                val drawable = context.resources.getDrawable(R.drawable.ic_nozan)
                                dataBinding.tvZan.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    drawable,
                                    null,
                                    null
                                )
                                dynamicBean.is_zan = 0
                                dynamicBean.zan_num = (dynamicBean.zan_num.toInt() - 1).toString()
                            }
                        }
                        dataBinding.tvZan.text = it.data.zan_num

                    }
                    else -> {
                        Toast.makeText(context, it?.errmsg ?: "", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {

      // Both extras are required: a missing dynamicId makes the !! throw, and a missing or
      // non-DynamicBean data extra makes the cast throw.
      dynamicId = intent.getStringExtra("dynamicId")!!

        bean = intent.getSerializableExtra("data") as DynamicBean

        val close = findViewById<ImageView>(R.id.close)
        close.setOnClickListener {
            if (changed) {
                setResult(RESULT_OK)
            }
            finish()
        }

        findViewById<TextView>(R.id.tvDiscuss).setOnClickListener {
            // Posting is gated by AppUtils.checkLogin, and the dialog opens only when it returns
            // true.
            if (AppUtils.checkLogin(this)) {

                    InputDialogs.showCommentDialog(this) {
                        // Posts a reply under the shown comment, identified by the dynamic id and
                        // the comment's id. On success it sets changed and reloads the list.
                        DynamicRepository.comment(dynamicId,
                            bean!!.id,
                            content = it
                        ) {
                            if (it) {
                                changed = true
                                loadComments()
                            }
                        }
                    }

            }
        }
        initTopView()
        findViewById<RecyclerView>(R.id.rvList1).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvList1).adapter = adapter
        // Clearing the headers first stops a refresh, which calls initView again, from stacking a
        // second header above the list.
        adapter.removeAllHeaderView()
        // Relies on initTopView, called just above, having assigned dataBinding.
        adapter.addHeaderView(dataBinding!!.root)
    }
    override fun onBackPressed() {
        // While a video is full-screen, back leaves full screen and the screen stays open.
        if (GSYVideoManager.isFullState(this)) {
            GSYVideoManager.backFromWindowFull(this)
        } else {
            // Outside full screen, back behaves like the close button and reports RESULT_OK only
            // after a post.
            if (changed) {
                setResult(RESULT_OK)
            }
            finish()
        }
    }


    /**
     * The layout must be set before initView looks up views, and initView must set the bean before
     * loadComments uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pinglun_detail)

        initView()

        loadComments()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the shared GSY video player when the screen leaves the foreground.
        GSYVideoManager.onPause()
    }

    companion object {
        @JvmStatic
        fun launch(context: Activity, dynamic: DynamicBean,dynamicId: String) {
            val intent = Intent(context, PingLunErJiDetailActivity::class.java)
                .putExtra("data", dynamic).putExtra("dynamicId", dynamicId)
            context.startActivityForResult(intent, 10000)
        }
    }


    /**
     * Declared inner so reply rows can reach the enclosing screen's dynamicId, bean, changed and
     * loadComments.
     */
    inner class DynamicCommentAdapter(
        data: ArrayList< DynamicBean>
    ) :
        BaseQuickAdapter<DynamicBean, BaseDataBindingHolder<ItemDynamicDiscuss3Binding>>(
            R.layout.item_dynamic_discuss3, data
        ) {

        override fun convert(
            holder: BaseDataBindingHolder<ItemDynamicDiscuss3Binding>, item:  DynamicBean
        ) {
            val binding = holder.dataBinding
            if (binding != null) {
                binding.setData(item)
                // The huifu prefix is added only when it differs from the author's name, is
                // non-empty and is not the literal "null"; otherwise the row shows just the
                // content.
                val text = if (TextUtils.equals(item.pet_name, item.huifu)) {
                    item.content
                } else {
                    if (TextUtils.isEmpty(item.huifu) || TextUtils.equals("null", item.huifu)) {
                        item.content
                    } else {
                        item.huifu + item.content
                    }
                }
                val builder = SpannableStringBuilder(text)
                // Draws the prefix bold in font_33 with no underline.
                val clickableSpan = object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = this@DynamicCommentAdapter.context.resources
                            .getColor(R.color.font_33)
                        ds.isFakeBoldText = true
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                    }
                }


                // Uses the same three-way name coloring as the header: none, one solid color, or a
                // gradient.
                val color = item.color
                if (color == null || color.isEmpty()) {
                    binding.tvName.setGradient(false, null)
                    binding.tvName.text = item.pet_name
                } else if (color.size == 1) {
                    binding.tvName.text = item.pet_name
                    binding.tvName.setGradient(
                        false,
                        null
                    )
                    binding.tvName.setTextColor(Color.parseColor(color[0]))
                } else {
                    val colors =
                        IntArray(color.size)
                    color.forEachIndexed { index, s ->
                        colors[index] = Color.parseColor(s)
                    }
                    binding.tvName.setTextColor(
                        Color.parseColor(
                            color[0]
                        )
                    )
                    binding.tvName.text = item.pet_name
                    binding.tvName.setGradient(true, colors)
                }


                // only the prepended reply prefix is styled
                val prefixLength = if (text == item.content) 0 else item.huifu.length
                builder.setSpan(
                    clickableSpan, 0, prefixLength,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                binding.tvContent.text = builder
                // LinkMovementMethod is what lets the ClickableSpan receive touches in this
                // TextView.
                binding.tvContent.movementMethod =
                    LinkMovementMethod.getInstance()

                // Tapping a row opens a reply dialog addressed to that reply's author. The post
                // carries the dynamic id, the parent comment's id and the tapped reply's id, and
                // success sets changed and reloads the list.
                binding.root.setOnClickListener {
                    InputDialogs.showReplyDialog(this@PingLunErJiDetailActivity, "回复@${item.pet_name}") {
                        DynamicRepository.reply(dynamicId,
                            bean!!.id,
                            item.id,
                            it
                        ) {
                            if (it) {
                                changed = true
                                loadComments()
                            }
                        }
                    }
                }

                when {
                    item.is_zan == 1 -> {
                        val drawable = resources.getDrawable(R.drawable.ic_zan1)
                        binding.tvZan.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }
                    else -> {
                        val drawable = resources.getDrawable(R.drawable.ic_nozan)
                        binding.tvZan.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }
                }
                // A new listener is attached on each bind, so it holds the bean this row currently
                // shows and not one from an earlier recycled row.
                binding.tvZan.setOnClickListener(
                    CommentZanClickListener(
                        binding,
                        this,
                        item,
                        holder
                    )
                )
            }
        }

    }

    /**
     * The adapter's context supplies resources and the toast. Toggle rules
     * match ZanClickListener.
     */
    class CommentZanClickListener(
        val dataBinding: ItemDynamicDiscuss3Binding,
        val adapter: BaseQuickAdapter<DynamicBean, BaseDataBindingHolder<ItemDynamicDiscuss3Binding>>, val bean: DynamicBean,
        val holder: BaseDataBindingHolder<ItemDynamicDiscuss3Binding>
    ) : View.OnClickListener {

        /**
         * Only this row's binding and bean change here; nothing in the listener notifies the
         * adapter or reloads the list.
         */
        override fun onClick(v: View?) {
            DynamicRepository.zan(bean.id) {
                when {
                    it != null -> {
                        when {
                            bean.is_zan == 0 -> {
                                val drawable = adapter.context.resources.getDrawable(R.drawable.ic_zan1)
                                dataBinding.tvZan.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    drawable,
                                    null,
                                    null
                                )
                                bean.is_zan =  1
                                bean.zan_num = (bean.zan_num.toInt() + 1).toString()
                            }
                            else -> {
                                val drawable = adapter.context.resources.getDrawable(R.drawable.ic_nozan)
                                dataBinding.tvZan.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    drawable,
                                    null,
                                    null
                                )
                                bean.is_zan = 0
                                bean.zan_num = (bean.zan_num.toInt() - 1).toString()
                            }
                        }
                        dataBinding.tvZan.text = it.data.zan_num
                    }
                    else -> {
                        Toast.makeText(adapter.context, it?.errmsg ?: "", Toast.LENGTH_SHORT).show()
                    }
                }

            }
        }
    }
}
