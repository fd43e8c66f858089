package com.gushenge.core.requests

import com.gushenge.core.beans.CouponGame
import com.gushenge.core.beans.CouponPage

object NetApi {
    /** Coupon centre page; callback (next page, page count, games) runs only on success. */
    fun loadCoupons(page: Int, callback: (index: Int, count: Int, data: ArrayList<CouponGame>) -> Unit) =
        Http.get<CouponPage>("/coupon/list", "page" to page) { r ->
            r?.data?.let { callback(it.index, it.count, it.list) }
        }

    /** Claims coupon id for the user; callback runs only on success. */
    fun claimCoupon(id: Int, callback: () -> Unit) =
        Http.get<Any>("/coupon/claim", "id" to id) { if (it != null) callback() }
}
