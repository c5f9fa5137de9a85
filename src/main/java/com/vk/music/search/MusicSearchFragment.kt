/*
 * Only a Builder, which opens search by class name with an optional query.
 */
package com.vk.music.search

import com.vk.navigation.Navigator

/** Music search. */
class MusicSearchFragment {
    class Builder : Navigator("com.vk.music.search.MusicSearchFragment") {
        fun setQuery(query: String) = apply { args.putString("query", query) }
    }
}
