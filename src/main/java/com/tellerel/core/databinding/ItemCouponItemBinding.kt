/*
 * Binding for one coupon in a game's row: a rebind shows its money and name. tvClaim is not bound
 * and is left to the caller's click handling.
 */
package com.tellerel.core.databinding

import android.view.View
import android.widget.TextView
import com.gushenge.core.beans.Coupon
import com.tellerel.core.R

/** layout/item_coupon_item: one coupon. */
class ItemCouponItemBinding(root: View) : BaseBinding(root) {
    val tvMoney: TextView = root.findViewById(R.id.tvMoney)
    val tvCouponName: TextView = root.findViewById(R.id.tvCouponName)
    val tvClaim: TextView = root.findViewById(R.id.tvClaim)

    var coupon: Coupon? by variable()

    /**
     * A null coupon clears both texts.
     */
    override fun bindViews() {
        val coupon = coupon
        tvMoney.text = coupon?.money
        tvCouponName.text = coupon?.name
    }
}
