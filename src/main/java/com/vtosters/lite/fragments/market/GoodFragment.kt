/*
 * Opens the site's market page in an ACTION_VIEW intent as a new task, with the source and the
 * comments flag as query parameters. The flag is sent as "false" unless setOpenComments(true) was
 * called before open.
 */
package com.vtosters.lite.fragments.market

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.dto.common.Good
import com.vk.common.links.WEB_SITE

/** A good's page. */
class GoodFragment {
    class Builder(private val source: String, private val good: Good) {
        private var openComments = false

        fun setOpenComments(open: Boolean) = apply { openComments = open }

        fun open(context: Context) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${WEB_SITE}market")
                .buildUpon().appendQueryParameter("source", source).appendQueryParameter("comments", openComments.toString()).build())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
