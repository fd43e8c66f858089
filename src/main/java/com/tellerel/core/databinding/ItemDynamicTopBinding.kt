/*
 * Binding for the post shown above its comments: a rebind writes the name and content and loads
 * face into ivFace.
 */
package com.tellerel.core.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gushenge.core.beans.DynamicBean
import com.tellerel.core.R
import com.tellerel.core.views.GradientTextView

/** layout/item_dynamic_top: the post above its comments. */
class ItemDynamicTopBinding(root: View) : BaseBinding(root) {
    val ivFace: ImageView = root.findViewById(R.id.ivFace)
    val tvName: GradientTextView = root.findViewById(R.id.tvName)
    val tvContent: TextView = root.findViewById(R.id.tvContent)

    var item: DynamicBean? by variable()

    override fun bindViews() {
        // Reads item once for all three views.
        val item = item
        tvName.text = item?.pet_name
        tvContent.text = item?.content
        // An empty or null face clears ivFace.
        loadImage(ivFace, item?.face)
    }
}
