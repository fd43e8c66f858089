package com.gushenge.core.beans

class Coupon(var id: String = "", var name: String = "", var money: String = "")

class CouponGame(
    var gid: String = "",
    var name: String = "",
    var icon: String = "",
    var list: ArrayList<Coupon> = arrayListOf()
)

/** One page of the coupon centre; index is the page to ask for next. */
class CouponPage(var index: Int = 1, var count: Int = 1, var list: ArrayList<CouponGame> = arrayListOf())
