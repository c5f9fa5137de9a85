/*
 * Builds the rows once, in onCreate, from the engine's messages. The DocAttachViewTypeDelegate
 * both filters the items and creates their view holders. With this activity set as its callback,
 * the delegate passes document taps and options taps back here.
 */
package com.vtosters.lite.im

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.values
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.DocAttachCallback
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.DocAttachViewTypeDelegate
import com.vk.im.ui.components.attaches_history.attaches.model.simple.AttachItem
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

/**
 * The documents of a dialog's history (of every dialog without [DIALOG_ID]), latest first; a tap
 * opens a document's link, its options button shares the link.
 */
class AttachesHistoryActivity : Activity(), DocAttachCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, which the filter below treats as every dialog.
        val dialogId = intent.getIntExtra(DIALOG_ID, 0)
        val msgs = ImEngine.instance.msgs
        val delegate = DocAttachViewTypeDelegate(this)
        delegate.callback = this
        // Keeps the messages of the dialog, puts them newest first by time, then takes each user
        // message's attachments in their order, so a message with two documents gives two rows in
        // a row. Every attachment is wrapped as a list item, and only the items the delegate's
        // isForItem accepts are kept.
        val items = msgs.values()
            .filter { dialogId == 0 || it.dialogId == dialogId }
            .sortedByDescending { it.time }
            .flatMap { (it as? MsgFromUser)?.attachList.orEmpty() }
            .map { SimpleAttachListItem(AttachItem(it)) }
            .filter { delegate.isForItem(it) }
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = object : RecyclerView.Adapter<ListItemViewHolder<SimpleAttachListItem>>() {
            // All rows come from the one delegate, so viewType is not looked at.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegate.onCreateViewHolder(parent)

            override fun onBindViewHolder(holder: ListItemViewHolder<SimpleAttachListItem>, position: Int) = holder.bind(items[position])

            override fun getItemCount() = items.size
        }
        setContentView(list)
    }

    override fun onDocClick(doc: AttachDoc) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(doc.url)))
    }

    override fun onOptionsClick(item: SimpleAttachListItem) {
        val doc = item.attachItem.attach as AttachDoc
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, doc.url), doc.title))
    }

    companion object {
        const val DIALOG_ID = "dialog_id"
    }
}
