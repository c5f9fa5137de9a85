/*
 * A WebView that shows one HTML5 entry: bind keeps the entry in boundEntry and loads its url,
 * while pause and release pass straight to WebView.onPause and destroy.
 */
package com.vk.newsfeed.html5

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.vk.dto.newsfeed.entries.Html5Entry

/** The page of an HTML5 entry. */
@SuppressLint("ViewConstructor")
class Html5View(entry: Html5Entry, context: Context) : WebView(context) {

    var boundEntry: Html5Entry? = null
        private set

    fun bind(entry: Html5Entry) {
        boundEntry = entry
        loadUrl(entry.url)
    }

    fun pause() = onPause()

    fun release() = destroy()
}
