/*
 * Gson model of the user-centre answer: the user's profile and counters, level and VIP config, nav
 * entries and circles. Every parameter has a default, so Kotlin provides a no-argument constructor
 * and JSON keys that are absent keep these defaults.
 */
package com.gushenge.core.beans

class UserCenter(
    var user: User = User(),
    var config: Config = Config(),
    var nav: ArrayList<Nav> = arrayListOf(),
    var quanzi: Quanzi = Quanzi()
) {
    /**
     * coupon, point, yuyue and coin arrive as strings defaulting to "0", while vip and is_qiandao
     * are ints.
     */
    class User(
        var user_name: String = "",
        var face: String = "",
        var color: ArrayList<String> = arrayListOf(),
        var medal: String = "",
        var head_frame: String = "",
        var vip: Int = 0,
        var vip_img: String = "",
        var is_qiandao: Int = 0,
        var coupon: String = "0",
        var point: String = "0",
        var yuyue: String = "0",
        var coin: String = "0"
    )

    class Config(
        var huiyuan_url: String = "",
        var exp: String = "0",
        var last_exp: String = "0",
        var vip: String = "",
        var last_vip: String = ""
    )

    class Quanzi(var lists: ArrayList<QuanziList> = arrayListOf())

    class QuanziList(var id: String = "", var name: String = "", var icon: String = "")
}

/**
 * Declared at top level. NavAdapter shows its name and icon, and a tap opens its url.
 */
class Nav(var name: String = "", var icon: String = "", var url: String = "")
