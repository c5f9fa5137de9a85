/*
 * Renders document attachments in the attachments history list. isForItem claims list items whose
 * attachment is an AttachDoc. Each view holder shows the title, a short type label, the size and
 * date, and a preview when one exists. The holders are inner classes, so they read the delegate's
 * callback and date format when a row is bound or clicked. A callback set later still reaches
 * existing rows, and while it is null taps do nothing.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.formatters.FileSizeFormatter
import com.vk.core.network.TimeProvider
import com.vk.extensions.inflate
import com.vk.extensions.setOnClick
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate
import java.text.SimpleDateFormat
import java.util.Date
import ru.vtosters.lite.utils.LocaleUtils

@SuppressLint("SimpleDateFormat")
class DocAttachViewTypeDelegate(context: Context) : ViewTypeDelegate<SimpleAttachListItem>() {
    var callback: DocAttachCallback? = null
    private val dateFormat: SimpleDateFormat
    init {
        // The default format is created but the one from LocaleUtils is used
        SimpleDateFormat("dd MMMM HH:mm")
        // All holders of this delegate share this format for the date part of the info line.
        dateFormat = LocaleUtils.getDateFormat()
    }

    override fun onCreateViewHolder(parent: ViewGroup): ListItemViewHolder<SimpleAttachListItem> {
        return DocAttachViewHolder(parent.inflate(R.layout.vkim_history_attach_doc))
    }

    override fun isForItem(listItem: ListItem): Boolean {
        return listItem is SimpleAttachListItem && listItem.attachItem.attach is AttachDoc
    }

    inner class DocAttachViewHolder(itemView: View) : ListItemViewHolder<SimpleAttachListItem>(itemView) {
        private val typeView: TextView = itemView.findViewById(R.id.vkim_doc_item_type)
        private val titleView: TextView = itemView.findViewById(R.id.vkim_docs_item_title)
        private val infoView: TextView = itemView.findViewById(R.id.vkim_docs_item_info)
        private val thumbView: FrescoImageView = itemView.findViewById(R.id.vkim_docs_item_thumb)
        private val optionsView = itemView.findViewById<View>(R.id.options)

        private fun bindInfo(view: TextView, doc: AttachDoc) {
            val sb = StringBuilder()
            FileSizeFormatter.format(doc.size, sb)
            sb.append(" · ")
            // The text is the formatted size, a middle-dot separator, and then doc.date after
            // TimeProvider.toLocalTime converts it.
            val d = Date(TimeProvider.toLocalTime(doc.date))
            sb.append(dateFormat.format(d))
            view.text = sb
        }

        override fun bind(listItem: SimpleAttachListItem) {
            val doc = listItem.attachItem.attach as AttachDoc
            titleView.text = doc.title
            // The type label keeps at most four characters of the extension: "docx" stays whole,
            // "pages" becomes "page", and an empty extension gives an empty label.
            val len = Math.min(doc.extension.length, 4)
            val type = doc.extension.substring(0, len)
            typeView.text = type
            bindInfo(infoView, doc)

            val hasThumb = doc.hasPreview()
            if (hasThumb) {
                thumbView.visibility = View.VISIBLE
                thumbView.setRemoteImage(doc.previewImage)
            } else {
                // INVISIBLE rather than GONE keeps the thumbnail's space, so rows with and without
                // previews share one layout.
                thumbView.visibility = View.INVISIBLE
            }
            // Listeners are set again on every bind, so a recycled holder reports the document and
            // item it shows now.
            itemView.setOnClick { callback?.onDocClick(doc) }
            optionsView.setOnClick { callback?.onOptionsClick(listItem) }
        }
    }
}
