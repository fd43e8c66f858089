/*
 * Binding for one info_item row: setting title or info marks it dirty, and the next rebind copies
 * both onto their TextViews. MeFragmentV3Binding builds four of these.
 */
package com.tellerel.core.databinding

import android.view.View
import android.widget.TextView
import com.tellerel.core.R

/** layout/info_item: a value above its title. */
class InfoItemBinding(root: View) : BaseBinding(root) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvInfo: TextView = root.findViewById(R.id.tvInfo)

    var title: String? by variable()

    var info: String? by variable()

    /**
     * A null variable clears its TextView.
     */
    override fun bindViews() {
        tvTitle.text = title
        tvInfo.text = info
    }
}
