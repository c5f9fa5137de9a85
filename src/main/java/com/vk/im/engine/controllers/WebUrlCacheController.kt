package com.vk.im.engine.controllers

import androidx.recyclerview.widget.RecyclerView

/** Caches the web pages behind the links that a list shows; the list hands it the url of each position. */
interface WebUrlCacheController {
    fun setUrlProvider(provider: UrlProvider?)
    fun attach(recyclerView: RecyclerView)
    fun detach(recyclerView: RecyclerView)

    interface UrlProvider {
        fun getUrl(position: Int): String?
    }
}
