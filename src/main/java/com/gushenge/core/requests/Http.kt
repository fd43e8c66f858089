/*
 * Runs every API call. get captures T through its reified type and passes it to request. request
 * builds the query from the params plus the session uid, then fetches the URL on a four-thread
 * daemon pool. Gson parses the body into BaseResponse of that type, and the result is posted to
 * the main thread. A failure and a code other than 1 both reach the callback as null.
 */
package com.gushenge.core.requests

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gushenge.core.beans.BaseResponse
import com.gushenge.core.config.UserSession
import com.gushenge.core.net.WebUrls
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/** GET requests to the API server, answered on the main thread. */
internal object Http {
    /**
     * One Gson instance shared by all pool threads.
     */
    private val gson = Gson()
    /**
     * Runs at most four requests at once; further ones queue. The threads are daemon threads, so
     * they don't keep the process alive.
     */
    private val executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "http").apply { isDaemon = true } }
    /**
     * Callbacks are posted here so they run on the main thread and may touch views.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * GETs baseUrl + path with params and the current uid. callback gets the response when its
     * code is 1, else null (also on IO or parse errors).
     */
    inline fun <reified T> get(path: String, vararg params: Pair<String, Any>, noinline callback: (BaseResponse<T>?) -> Unit) =
        request(path, params.toList(), object : TypeToken<T>() {}.type, callback)

    fun <T> request(path: String, params: List<Pair<String, Any>>, type: Type, callback: (BaseResponse<T>?) -> Unit) {
        // The uid is always appended last. For example, ("id" to 7) with uid "u1" gives
        // "id=7&uid=u1", and when signed out it gives "id=7&uid=". Keys and values are
        // form-encoded, so a space becomes "+".
        val query = (params + ("uid" to UserSession.uid)).joinToString("&") { (k, v) ->
            URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v.toString(), "UTF-8")
        }
        // baseUrl has its trailing slash removed, so path must begin with "/".
        val url = WebUrls.baseUrl() + path + "?" + query
        executor.execute {
            val result = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                try {
                    conn.connectTimeout = 10_000
                    conn.readTimeout = 10_000
                    val text = conn.inputStream.bufferedReader().use { it.readText() }
                    // Wraps T in BaseResponse so Gson builds data as T instead of a generic map.
                    val full = TypeToken.getParameterized(BaseResponse::class.java, type).type
                    // An empty body parses to null, and a code other than 1 is dropped to null.
                    gson.fromJson<BaseResponse<T>>(text, full)?.takeIf { it.code == 1 }
                } finally {
                    // Runs whether reading succeeded or threw.
                    conn.disconnect()
                }
            } catch (e: Exception) {
                // Any exception, whether timeout, HTTP error status or bad JSON, becomes null.
                null
            }
            // Posted on success and failure alike, so the callback runs for every request.
            main.post { callback(result) }
        }
    }
}
