/*
 * Binding for an item_coupon row. game is its only variable, and a rebind shows the game's name
 * and icon. tvDetail, tvMore and the nested rvItems are exposed for the adapter to fill and wire.
 */
package com.tellerel.core.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gushenge.core.beans.CouponGame
import com.tellerel.core.R

/** layout/item_coupon: one game and its row of coupons. */
class ItemCouponBinding(root: View) : BaseBinding(root) {
    val ivIcon: ImageView = root.findViewById(R.id.ivIcon)
    val tvGameName: TextView = root.findViewById(R.id.tvGameName)
    val tvDetail: TextView = root.findViewById(R.id.tvDetail)
    val tvMore: TextView = root.findViewById(R.id.tvMore)
    val rvItems: RecyclerView = root.findViewById(R.id.rvItems)

    var game: CouponGame? by variable()

    override fun bindViews() {
        // Reads the delegated property once so both views see the same value.
        val game = game
        tvGameName.text = game?.name
        // A null or empty icon clears the image, so a recycled row shows none.
        loadImage(ivIcon, game?.icon)
    }
}
