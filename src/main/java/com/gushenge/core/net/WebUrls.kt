package com.gushenge.core.net

/** The API server's address: a setting (system property api.base), not a fixed address. */
object WebUrls {
    var base: String = System.getProperty("api.base", "")

    /** The base address without a trailing slash. */
    fun baseUrl(): String = base.trimEnd('/')
}
