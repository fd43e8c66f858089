/*
 * Binding for a comment row on item_dynamic_discuss2. A rebind writes the name, content and like
 * count from item. replyView, rvList for the replies and tvShow are exposed for the adapter to
 * fill.
 */
package com.tellerel.core.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gushenge.core.beans.DynamicBean
import com.tellerel.core.R
import com.tellerel.core.views.GradientTextView

/** layout/item_dynamic_discuss2: a comment with its replies. */
class ItemDynamicDiscussBinding(root: View) : BaseBinding(root) {
    val nameView: GradientTextView = root.findViewById(R.id.nameView)
    val tvContent: TextView = root.findViewById(R.id.tvContent)
    val likeView: TextView = root.findViewById(R.id.likeView)
    val replyView: TextView = root.findViewById(R.id.replyView)
    val rvList: RecyclerView = root.findViewById(R.id.rvList)
    val tvShow: TextView = root.findViewById(R.id.tvShow)

    var item: DynamicBean? by variable()

    /**
     * Unlike ItemDynamicDiscuss3Binding, this overwrites tvContent on every rebind, so any span a
     * caller writes into it is lost at the next rebind.
     */
    override fun bindViews() {
        val item = item
        nameView.text = item?.pet_name
        tvContent.text = item?.content
        likeView.text = item?.zan_num
    }
}
