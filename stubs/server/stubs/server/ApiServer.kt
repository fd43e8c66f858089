// Replacement for the app's API server, which can't be had here: it answers the app's GET calls
// with {"code","data","errmsg"} JSON computed from state kept in memory, for tests and the start.
package stubs.server

import com.google.gson.Gson
import com.gushenge.core.beans.BaseResponse
import com.gushenge.core.beans.Coupon
import com.gushenge.core.beans.CouponGame
import com.gushenge.core.beans.CouponPage
import com.gushenge.core.beans.DynamicBean
import com.gushenge.core.beans.Nav
import com.gushenge.core.beans.UserCenter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One instance, one fresh seed. start() gives the base address for WebUrls.base. */
class ApiServer {
    companion object {
        const val UID = "1001"
        const val POST_ID = "100"
        /** Comment by 小红 with replies REPLY_ID and REPLY_TO_REPLY_ID. */
        const val COMMENT_ID = "101"
        /** Comment by 阿明 without replies. */
        const val COMMENT2_ID = "102"
        const val REPLY_ID = "103"
        const val REPLY_TO_REPLY_ID = "104"
    }

    private class User(val name: String, val color: List<String>, val medal: String = "",
        val frame: String = "", val point: String = "0", val yuyue: String = "0", val coin: String = "0",
        val vip: Int = 0, val signed: Int = 0)

    /** A post (parent ""), a comment (parent = post id) or a reply (parent = comment id). */
    private class Item(val id: String, val uid: String, val content: String, val parent: String, val huifu: String = "")

    private class Refused(msg: String) : Exception(msg)

    private val gson = Gson()
    private var server: HttpServer? = null
    private var base = ""

    private val users = mapOf(
        "1001" to User("阿明", listOf("#FFAA00", "#00AAFF"), "/img/medal1.png", "/img/frame1.png", "120", "3", "50"),
        "1002" to User("小红", listOf("#FF0000"), vip = 1, signed = 1),
        "1003" to User("老王", listOf())
    )
    private val items = linkedMapOf<String, Item>()
    private val likes = hashMapOf<String, MutableSet<String>>()
    private var nextId = 100
    private val games = listOf(
        CouponGame("1", "星海传说", "/img/g1.png", arrayListOf(Coupon("1", "满10减2", "2"), Coupon("2", "满50减10", "10"))),
        CouponGame("2", "通用券", "/img/g2.png", arrayListOf(Coupon("3", "无门槛5元", "5"))),
        CouponGame("3", "王者之路", "/img/g3.png", arrayListOf(Coupon("4", "满30减6", "6")))
    )
    private val claims = hashMapOf<String, MutableSet<String>>()
    private val config = UserCenter.Config("/huiyuan", "30", "120", "VIP1", "VIP2")
    private val nav = listOf(Nav("我的礼包", "/img/nav1.png", "/gift"), Nav("客服中心", "/img/nav2.png", "/service"))
    /** The circles each user joined; 1002 joined none. */
    private val circles = mapOf("1001" to listOf(UserCenter.QuanziList("1", "星海传说", "/img/g1.png"),
        UserCenter.QuanziList("3", "王者之路", "/img/g3.png")))
    private val notice = true

    init {
        add("1002", "新服今晚八点开启，大家一起冲！", "")
        add("1002", "终于等到了", POST_ID)
        add("1001", "有礼包吗？", POST_ID)
        add("1003", "同去同去", COMMENT_ID)
        add("1001", "带我一个", COMMENT_ID, "@老王:")
        likes[COMMENT_ID] = mutableSetOf("1003")
        likes[REPLY_ID] = mutableSetOf("1001", "1002")
    }

    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}"
        return base
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun add(uid: String, content: String, parent: String, huifu: String = "") =
        Item((nextId++).toString(), uid, content, parent, huifu).also { items[it.id] = it }

    private fun abs(path: String) = if (path.isEmpty()) "" else base + path

    private fun fail(msg: String): Nothing = throw Refused(msg)

    private fun user(uid: String) = users[uid] ?: fail("请先登录")

    private fun item(id: String?, parent: String? = null) =
        id?.let { items[it] }?.takeIf { parent == null || it.parent == parent } ?: fail("内容不存在")

    private fun isComment(i: Item) = items[i.parent]?.parent == ""

    /** The item as uid sees it; a comment with withReplies carries its replies in data. */
    private fun bean(i: Item, uid: String, withReplies: Boolean = false): DynamicBean {
        val u = users.getValue(i.uid)
        val kids = items.values.filter { it.parent == i.id }
        val liked = likes[i.id].orEmpty()
        return DynamicBean(i.id, i.content, u.name, abs("/img/u${i.uid}.png"), ArrayList(u.color).ifEmpty { null },
            i.huifu, if (uid in liked) 1 else 0, liked.size.toString(), kids.size,
            if (withReplies) kids.mapTo(ArrayList()) { c -> bean(c, uid) } else null)
    }

    private fun content(q: Map<String, String>) = q["content"]?.trim().orEmpty().ifEmpty { fail("内容不能为空") }

    private fun route(path: String, q: Map<String, String>, uid: String): Any = when (path) {
        "/dynamic/detail" -> bean(item(q["id"], ""), uid)
        "/dynamic/comments" -> items.values.filter { it.parent == item(q["id"], "").id }.map { bean(it, uid, true) }
        "/dynamic/replies" -> item(q["id"]).takeIf(::isComment)?.let { c -> items.values.filter { it.parent == c.id }.map { bean(it, uid) } }
            ?: fail("评论不存在")
        "/dynamic/comment" -> {
            user(uid)
            bean(add(uid, content(q), item(q["id"], "").id), uid)
        }
        "/dynamic/reply" -> {
            user(uid)
            val c = item(q["comment_id"], item(q["dynamic_id"], "").id)
            val to = q["reply_id"].orEmpty().ifEmpty { null }?.let { item(it, c.id) }
            bean(add(uid, content(q), c.id, to?.let { "@${users.getValue(it.uid).name}:" } ?: ""), uid)
        }
        "/dynamic/zan" -> {
            user(uid)
            val i = item(q["id"])
            val set = likes.getOrPut(i.id) { mutableSetOf() }
            if (!set.remove(uid)) set.add(uid)
            bean(i, uid)
        }
        "/coupon/list" -> {
            val p = q["page"]?.toIntOrNull()?.takeIf { it >= 1 } ?: fail("页码错误")
            CouponPage(p + 1, (games.size + 1) / 2, games.drop((p - 1) * 2).take(2)
                .mapTo(ArrayList()) { CouponGame(it.gid, it.name, abs(it.icon), it.list) })
        }
        "/coupon/claim" -> {
            user(uid)
            val id = q["id"].orEmpty()
            if (games.none { g -> g.list.any { it.id == id } }) fail("优惠券不存在")
            if (!claims.getOrPut(uid) { mutableSetOf() }.add(id)) fail("已领取")
            id
        }
        "/user/center" -> {
            val u = user(uid)
            UserCenter(
                UserCenter.User(u.name, abs("/img/u$uid.png"), ArrayList(u.color), abs(u.medal), abs(u.frame), u.vip,
                    is_qiandao = u.signed, coupon = claims[uid].orEmpty().size.toString(), point = u.point, yuyue = u.yuyue, coin = u.coin),
                UserCenter.Config(abs(config.huiyuan_url), config.exp, config.last_exp, config.vip, config.last_vip),
                ArrayList(nav.map { Nav(it.name, abs(it.icon), abs(it.url)) }),
                UserCenter.Quanzi(ArrayList(circles[uid].orEmpty().map { UserCenter.QuanziList(it.id, it.name, abs(it.icon)) }))
            )
        }
        "/user/notice" -> notice
        else -> fail("未知接口")
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val answer = try {
            BaseResponse(1, route(ex.requestURI.path, q, q["uid"].orEmpty()))
        } catch (e: Exception) {
            BaseResponse<Any?>(0, null, (e as? Refused)?.message ?: "服务器错误")
        }
        val bytes = gson.toJson(answer).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
