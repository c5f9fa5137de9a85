package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachTitled
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.R

/**
 * One part of a message inside its row (its text, a photo, a document, ...). The plain part is a line of
 * text that tells its attachment; parts that show more make their own view.
 */
abstract class MsgPartHolderBase<A : Attach> {
    protected lateinit var view: View
    protected var args: VhBindArgs? = null

    fun createView(inflater: LayoutInflater, parent: ViewGroup): View = onCreateView(inflater, parent).also { view = it }

    protected open fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
        inflater.inflate(R.layout.vkim_msg_part_text, parent, false)

    open fun bind(args: VhBindArgs) {
        this.args = args
        (view as? TextView)?.text = text(args)
    }

    open fun unbind() {
        args = null
    }

    @Suppress("UNCHECKED_CAST")
    protected fun attachOf(args: VhBindArgs): A? = args.entry?.attach as? A

    protected fun msgOf(args: VhBindArgs): Msg? = args.entry?.msg

    /** The line that tells the part's attachment. */
    protected open fun text(args: VhBindArgs): CharSequence = describe(args.entry?.attach)

    protected fun describe(attach: Attach?): CharSequence = when (attach) {
        is AttachTitled -> attach.title
        is AttachDoc -> "${attach.title} · ${Formatter.formatShortFileSize(view.context, attach.size)}"
        is AttachAudio -> "${attach.artist} — ${attach.title}"
        is AttachAudioMsg -> "\u25B6 %d:%02d".format(attach.duration / 60, attach.duration % 60)
        is AttachLink -> attach.title.ifEmpty { attach.url }
        is AttachVideo -> attach.video.title
        else -> ""
    }

    /**
     * Taps on [target] open the part's attachment (or the one of the part's that [attachOf] gives), a forwarded
     * message's through the nested-attachment call, which selects while selecting; while messages are selected,
     * they select or unselect the message as the row does.
     */
    protected fun openAttachOnClick(target: View, attachOf: (VhBindArgs) -> Attach? = { it.entry?.attach }) = target.setOnClickListener {
        val args = args ?: return@setOnClickListener
        val msg = msgOf(args) ?: return@setOnClickListener
        val attach = attachOf(args) ?: return@setOnClickListener
        val nested = args.entry.parentNestedMsg
        when {
            nested != null && attach !is AttachAudioMsg -> args.callback?.onNestedAttachClick(msg, nested, attach)
            args.selectionEnabled -> args.callback?.onMsgClick(msg)
            else -> args.callback?.onAttachClick(msg, attach)
        }
    }
}
