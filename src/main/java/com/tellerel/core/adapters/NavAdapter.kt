/*
 * BaseQuickAdapter for Nav entries. The row layout passed in must contain tvTitle and ivIcon.
 * convert sets the name, loads the icon with Glide and wires the tap.
 */
package com.tellerel.core.adapters

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gushenge.core.beans.Nav
import com.gushenge.core.config.AppConfig
import com.tellerel.core.R
import com.tellerel.core.activities.BrowserActivity
import org.jetbrains.anko.startActivity

/** Each nav entry's name and icon; a tap opens the entry's url in BrowserActivity. */
class NavAdapter(layoutResId: Int, data: ArrayList<Nav>) :
    BaseQuickAdapter<Nav, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: Nav) {
        holder.setText(R.id.tvTitle, item.name)
        // Loading into a recycled ImageView replaces the request left by the row's previous item.
        Glide.with(context).load(item.icon).into(holder.getView<ImageView>(R.id.ivIcon))
        // The listener is set again on every bind, so a recycled row opens the url of its current
        // item, not an earlier one.
        holder.itemView.setOnClickListener {
            context.startActivity<BrowserActivity>(
                AppConfig.titleKey() to item.name,
                AppConfig.urlKey() to item.url
            )
        }
    }
}
