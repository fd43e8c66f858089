/*
 * Builds its page in code, a title line above a WebView, from the title and url extras of its
 * intent.
 */
package com.tellerel.core.activities

import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.gushenge.core.config.AppConfig

/** Shows the title and loads the url given under AppConfig's keys. */
class BrowserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created first so it can be added to the layout and then loaded once the content view is
        // set.
        val web = WebView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = intent.getStringExtra(AppConfig.titleKey()) })
            addView(web)
        })
        // A missing url extra loads the empty string instead of passing null.
        web.loadUrl(intent.getStringExtra(AppConfig.urlKey()) ?: "")
    }
}
