package com.gushenge.core.config

/** Intent extra keys that BrowserActivity reads. */
object AppConfig {
    fun titleKey() = "title"
    fun urlKey() = "url"
}
