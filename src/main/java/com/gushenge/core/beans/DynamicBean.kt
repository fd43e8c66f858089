package com.gushenge.core.beans

import java.io.Serializable

/** A post, a comment on it or a reply to a comment; data holds a comment's replies. */
class DynamicBean(
    var id: String = "",
    var content: String = "",
    var pet_name: String = "",
    var face: String = "",
    var color: ArrayList<String>? = null,
    /** A reply's prefix, such as "@name:"; empty when it answers the comment itself. */
    var huifu: String = "",
    var is_zan: Int = 0,
    var zan_num: String = "0",
    var data_num: Int = 0,
    var data: ArrayList<DynamicBean>? = null,
    var pinglun: String = ""
) : Serializable
