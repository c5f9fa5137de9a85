/*
 * Builds the site's "report" page address from query parameters added by chained calls. It opens
 * that address in an ACTION_VIEW intent, and the result comes back to the given fragment under the
 * request code.
 */
package com.vk.webapp.fragments

import android.content.Intent
import android.net.Uri
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.common.links.WEB_SITE

/** The report form: the site's report page for an item. */
class ReportFragment {

    /**
     * Every call appends to this one Uri.Builder, so calling the same setter twice adds the
     * parameter twice instead of replacing it.
     */
    class Builder {
        private val uri = Uri.parse("${WEB_SITE}report").buildUpon()

        fun type(type: String) = apply { uri.appendQueryParameter("type", type) }

        fun itemId(id: Int) = apply { uri.appendQueryParameter("item_id", id.toString()) }

        fun ownerId(id: Int) = apply { uri.appendQueryParameter("owner_id", id.toString()) }

        fun ad(adData: String?, entry: NewsEntry) = apply { uri.appendQueryParameter("ad_data", adData).appendQueryParameter("link", entry.linkPath) }

        fun ref(ref: String) = apply { uri.appendQueryParameter("ref", ref) }

        fun openForResult(fragment: FragmentImpl, requestCode: Int) =
                fragment.startActivityForResult(Intent(Intent.ACTION_VIEW, uri.build()), requestCode)
    }
}
