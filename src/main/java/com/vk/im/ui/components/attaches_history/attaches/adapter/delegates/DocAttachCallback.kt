/*
 * Hands two events to its host: a tap on a document, and the options of a history list item.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem

interface DocAttachCallback {
    fun onDocClick(doc: AttachDoc)
    fun onOptionsClick(item: SimpleAttachListItem)
}
