package com.gushenge.core.requests

import com.gushenge.core.beans.BaseResponse
import com.gushenge.core.beans.DynamicBean

/** Posts, their comments and the replies to those comments. */
object DynamicRepository {
    /** The post's comments, each with its replies in data and their count in data_num. */
    fun getComments(id: String, callback: (BaseResponse<ArrayList<DynamicBean>>?) -> Unit) =
        Http.get("/dynamic/comments", "id" to id, callback = callback)

    /** The post itself; callback runs only on success. */
    fun loadTopDynamic(id: String, callback: (DynamicBean) -> Unit) =
        Http.get<DynamicBean>("/dynamic/detail", "id" to id) { it?.let { r -> callback(r.data) } }

    /** Comments on post id, or with replyId replies to that comment. */
    fun sendComment(id: String, replyId: String = "", content: String, callback: (Boolean) -> Unit) =
        if (replyId.isEmpty()) ok("/dynamic/comment", callback, "id" to id, "content" to content)
        else comment(id, replyId, content, callback)

    /** Toggles the user's like on a comment. */
    fun zanDiscuss(id: String, callback: (Boolean) -> Unit) = ok("/dynamic/zan", callback, "id" to id)

    /** A comment's replies. */
    fun commentReplies(id: String, callback: (BaseResponse<ArrayList<DynamicBean>>?) -> Unit) =
        Http.get("/dynamic/replies", "id" to id, callback = callback)

    /** Toggles the user's like on a comment or reply; data carries the new zan_num. */
    fun zan(id: String, callback: (BaseResponse<DynamicBean>?) -> Unit) =
        Http.get("/dynamic/zan", "id" to id, callback = callback)

    /** Replies under comment commentId of post dynamicId. */
    fun comment(dynamicId: String, commentId: String, content: String, callback: (Boolean) -> Unit) =
        reply(dynamicId, commentId, "", content, callback)

    /** Replies to reply replyId under comment commentId; empty replyId answers the comment. */
    fun reply(dynamicId: String, commentId: String, replyId: String, content: String, callback: (Boolean) -> Unit) =
        ok("/dynamic/reply", callback, "dynamic_id" to dynamicId, "comment_id" to commentId,
            "reply_id" to replyId, "content" to content)

    private fun ok(path: String, callback: (Boolean) -> Unit, vararg params: Pair<String, Any>) =
        Http.get<Any>(path, *params) { callback(it != null) }
}
