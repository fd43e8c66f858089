package com.tellerel.core.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gushenge.core.beans.DynamicBean
import com.tellerel.core.R
import com.tellerel.core.views.GradientTextView

/**
 * layout/item_dynamic_discuss3: a comment or reply on the second-level page. tvContent is left
 * to the caller, which writes a spanned "@name:" prefix into it that a rebind must not wipe.
 */
class ItemDynamicDiscuss3Binding(root: View) : BaseBinding(root) {
    val ivFace: ImageView = root.findViewById(R.id.ivFace)
    val tvName: GradientTextView = root.findViewById(R.id.tvName)
    val tvContent: TextView = root.findViewById(R.id.tvContent)
    val tvZan: TextView = root.findViewById(R.id.tvZan)

    private var boundData: DynamicBean? by variable()

    /** Java-style setter, as generated bindings have: callers write binding.setData(item). */
    fun setData(data: DynamicBean?) {
        boundData = data
    }

    override fun bindViews() {
        val data = boundData
        tvName.text = data?.pet_name
        tvZan.text = data?.zan_num
    }
}
