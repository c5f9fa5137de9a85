package com.vk.im.ui.components.attaches_history.attaches.model.simple

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.ui.views.adapter_delegate.ListItem

/** One attachment of a dialog's history. */
class AttachItem(val attach: Attach)

/** A row of the attachments history that shows one attachment. */
class SimpleAttachListItem(val attachItem: AttachItem) : ListItem
