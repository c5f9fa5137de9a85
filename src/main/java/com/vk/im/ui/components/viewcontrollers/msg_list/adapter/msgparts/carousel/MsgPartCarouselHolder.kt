/*
 * Shows a bot carousel as a single line of its items' titles, joined by a spaced middle dot, so
 * items A and B read "A  ·  B". The text is empty when the message isn't a MsgFromUser or has no
 * items.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.carousel

import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs

/** A bot's carousel: the title of each item. */
class MsgPartCarouselHolder(
    private val buttonsPoolProvider: VkViewPoolProvider,
    private val carouselPoolProvider: VkViewPoolProvider
) : MsgPartHolderBase<Attach>() {
    override fun text(args: VhBindArgs): CharSequence =
        (args.entry.msg as? MsgFromUser)?.carouselItems.orEmpty().joinToString("  ·  ") { it.title }
}
