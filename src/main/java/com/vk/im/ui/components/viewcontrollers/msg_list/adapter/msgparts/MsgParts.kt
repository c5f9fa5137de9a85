/*
 * Defines the part holders that a message row wraps, each turning a VhBindArgs into the content of
 * one part. Most override only text(args), picking a string from the entry, its forwarded message
 * or the part's attach, with the empty string as the fallback. The image holders load an image
 * list into a fixed-size picture. The playable holders build a vertical layout of a title line
 * over a video surface, which they expose to the autoplayer through autoPlay, and they fill the
 * title by hand because their view is that layout.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.graphics.Typeface
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachArticle
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachCall
import com.vk.im.engine.models.attaches.AttachDeleted
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.ImUiResources
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.views.FrescoImageView
import com.vk.libvideo.VideoUI

/*
 * The parts that a message's row can show, each in its plainest form: a line of text that tells
 * the part, a picture for photos, stickers and previews, a video surface for what plays by itself.
 */

/** The text of the message, or of a forwarded message or wall post. */
class MsgPartTextHolder : MsgPartHolderBase<Attach>() {
    override fun text(args: VhBindArgs): CharSequence {
        val entry = args.entry
        // Order of preference: text set on the entry itself, then the forwarded message's text,
        // then the row message's own text when it is a MsgFromUser; otherwise the result is empty.
        // A forwarded row with no entry text therefore shows the forwarded message's text.
        return entry.text ?: entry.parentNestedMsg?.text ?: (entry.msg as? MsgFromUser)?.text.orEmpty()
    }
}

/** The name of who wrote a forwarded message, in bold; a tap opens them. */
class MsgPartFwdSenderHolder : MsgPartHolderBase<Attach>() {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View = super.onCreateView(inflater, parent).also { view ->
        (view as TextView).setTypeface(view.typeface, Typeface.BOLD)
        // Reads args when tapped, not when created, so the tap follows the row that was bound
        // last. Nothing happens while the holder is unbound, or when there is no forwarded message
        // or no callback.
        view.setOnClickListener { args?.let { a -> a.entry.parentNestedMsg?.let { n -> a.callback?.onMemberClick(n.from) } } }
    }

    override fun text(args: VhBindArgs): CharSequence =
        args.entry.parentNestedMsg?.let { DisplayNameFormatter().format(it.from, args.profilesInfo, UserNameCase.NOM) }.orEmpty()

    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = MsgPartFwdSenderHolder() }
}

/** When the message, or the forwarded one, was sent. */
class MsgPartFwdTimeHolder : MsgPartHolderBase<Attach>() {
    override fun text(args: VhBindArgs): CharSequence {
        // Falls back from the forwarded message's time to the row message's time, and to an empty
        // string when neither exists.
        val time = args.entry.parentNestedMsg?.time ?: args.entry.msg?.time ?: return ""
        // Uses the device's 12- or 24-hour time setting through the view's context.
        return DateFormat.getTimeFormat(view.context).format(time)
    }
}

/** A picture that fills the part: a photo, a sticker, a document's preview. */
abstract class MsgPartImageHolder<A : Attach> : MsgPartHolderBase<A>() {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
        FrescoImageView(parent.context).apply {
            // Fixed at 220 by 160 dp, whatever the image's proportions.
            layoutParams = ViewGroup.LayoutParams(Screen.dp(220), Screen.dp(160))
            openAttachOnClick(this)
        }

    /**
     * When attachOf finds no attach, setRemoteImage gets null instead of an image list.
     */
    override fun bind(args: VhBindArgs) {
        super.bind(args)
        (view as FrescoImageView).setRemoteImage(attachOf(args)?.let { images(it) })
    }

    /**
     * Each subclass names which image list of its attach to load, as the photo and sticker holders
     * below show.
     */
    protected abstract fun images(attach: A): com.vk.im.engine.models.ImageList
}

class MsgPartPhotoHolder : MsgPartImageHolder<AttachImage>() {
    override fun images(attach: AttachImage) = attach.images
}

class MsgPartStickerHolder : MsgPartImageHolder<AttachSticker>() {
    override fun images(attach: AttachSticker) = attach.sticker.images

    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = MsgPartStickerHolder() }
}

/** What a part that plays by itself gives the autoplayer: its video surface. */
class MsgPartAutoPlay(val videoUi: VideoUI)

/** A part with a title line above a video surface. */
abstract class MsgPartPlayableHolder<A : Attach> : MsgPartHolderBase<A>() {
    /**
     * Null until onCreateView runs; after that it holds the surface created there.
     */
    var autoPlay: MsgPartAutoPlay? = null
    /**
     * Declared lateinit and assigned only in onCreateView, so binding before onCreateView throws.
     */
    private lateinit var title: TextView

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        // The base's view becomes the title line, created with this layout as its parent; the cast
        // holds only while the base returns a TextView.
        title = super.onCreateView(inflater, this) as TextView
        addView(title)
        val surface = TextureView(context)
        // A video surface of 220 by 124 dp under the title.
        addView(surface, LinearLayout.LayoutParams(Screen.dp(220), Screen.dp(124)))
        autoPlay = MsgPartAutoPlay(VideoUI(surface))
        openAttachOnClick(this)
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        // The holder's view is the layout, not the title, so the title text is set here from
        // text(args).
        title.text = text(args)
    }
}

class MsgPartVideoHolder : MsgPartPlayableHolder<AttachVideo>()

class MsgPartDocPreviewHolder : MsgPartPlayableHolder<AttachDoc>()

class MsgPartDocSimpleHolder : MsgPartHolderBase<AttachDoc>() {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View = super.onCreateView(inflater, parent).also { openAttachOnClick(it) }
}

/** A message of a kind that this version can't show. */
class MsgPartMsgUnsupportedHolder : MsgPartHolderBase<Attach>() {
    /**
     * The same fixed string for every entry.
     */
    override fun text(args: VhBindArgs): CharSequence = view.context.getString(ImUiResources.vkim_msg_list_unsupported_title)
}

class MsgPartUnsupportedHolder : MsgPartHolderBase<Attach>() {
    override fun text(args: VhBindArgs): CharSequence = view.context.getString(ImUiResources.vkim_msg_list_unsupported_title)
}

/** The titles of the deleted attachments. */
class MsgPartDeletedHolder : MsgPartHolderBase<AttachDeleted>() {
    /**
     * One line per attach of the entry, each built by describe; an entry without attaches gives an
     * empty string.
     */
    override fun text(args: VhBindArgs): CharSequence = args.entry.attaches.orEmpty().joinToString("\n") { describe(it) }
}

/** A part that takes no room. */
class MsgPartEmptyHolder : MsgPartHolderBase<Attach>() {
    /**
     * A bare View with no text, built without the base's view.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View = View(parent.context)
}

/** What a voice message says, when it was transcribed. */
class MsgPartAudioMsgTextHolder : MsgPartHolderBase<AttachAudioMsg>() {
    /**
     * Empty when the row has no voice attach or no transcript.
     */
    override fun text(args: VhBindArgs): CharSequence = attachOf(args)?.transcript.orEmpty()
}

/** The wall post's text. */
class MsgPartWallPostTextHolder : MsgPartHolderBase<AttachWall>() {
    /**
     * Text set on the entry wins over the post's own text.
     */
    override fun text(args: VhBindArgs): CharSequence = args.entry.text ?: attachOf(args)?.text.orEmpty()
}

/** The wall post's attachments that didn't fit. */
class MsgPartWallPostCollapseTextHolder : MsgPartHolderBase<AttachWall>() {
    /**
     * For example, three attaches give "+3", and a null list gives "+0".
     */
    override fun text(args: VhBindArgs): CharSequence = "+${args.entry.attaches?.size ?: 0}"
}

class MsgPartWallPostButtonHolder : MsgPartHolderBase<AttachWall>() {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View = super.onCreateView(inflater, parent).also { openAttachOnClick(it) }

    /**
     * A fixed label, whatever the post.
     */
    override fun text(args: VhBindArgs): CharSequence = view.context.getString(ImUiResources.vkim_msg_list_wall_post_open)
}

/** The bot keyboard under the message: its buttons' labels, row by row. */
class MsgPartKeyboardHolder(private val viewPoolProvider: com.vk.core.ui.viewpool.VkViewPoolProvider) : MsgPartHolderBase<Attach>() {
    /**
     * Each keyboard row becomes one line, with each button shown as "[label]" and the buttons
     * joined by " | ", so a row with Yes and No reads "[Yes] | [No]". Empty unless the message is
     * a MsgFromUser with a keyboard.
     */
    override fun text(args: VhBindArgs): CharSequence = (args.entry.msg as? MsgFromUser)?.botKeyboard?.rows.orEmpty()
        .joinToString("\n") { row -> row.joinToString(" | ") { "[${it.label}]" } }
}

class MsgPartArticleHolder : MsgPartHolderBase<AttachArticle>() {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = MsgPartArticleHolder() }
}

class MsgPartCallHolder : MsgPartHolderBase<AttachCall>() {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = MsgPartCallHolder() }
}

class MsgPartPollHolder : MsgPartHolderBase<AttachPoll>() {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = MsgPartPollHolder() }
}

class MsgPartMoneyRequestPersonalHolder : MsgPartHolderBase<AttachMoneyRequest>() {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = MsgPartMoneyRequestPersonalHolder() }
}

class MsgPartMoneyRequestChatHolder : MsgPartHolderBase<AttachMoneyRequest>() {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = MsgPartMoneyRequestChatHolder() }
}

/**
 * Except for the voice-message holder, these holders add nothing to MsgPartHolderBase beyond their
 * type.
 */
class MsgPartMapHolder : MsgPartHolderBase<Attach>()
class MsgPartGiftSimpleSmallHolder : MsgPartHolderBase<Attach>()
class MsgPartGiftSimpleLargeHolder : MsgPartHolderBase<Attach>()
class MsgPartGiftStickersSmallHolder : MsgPartHolderBase<Attach>()
class MsgPartGiftStickersLargeHolder : MsgPartHolderBase<Attach>()
class MsgPartWallPostHeaderHolder : MsgPartHolderBase<Attach>()
class MsgPartWallPostOwnerHolder : MsgPartHolderBase<Attach>()
class MsgPartTwoRowSnippet : MsgPartHolderBase<Attach>()
class MsgPartWallPostReplyHolder : MsgPartHolderBase<Attach>()
class MsgPartLinkSmallHolder : MsgPartHolderBase<Attach>()
class MsgPartLinkLargeHolder : MsgPartHolderBase<Attach>()
class MsgPartLinkProductHolder : MsgPartHolderBase<Attach>()
class MsgPartMarketSmallHolder : MsgPartHolderBase<Attach>()
class MsgPartMarketLargeHolder : MsgPartHolderBase<Attach>()
class MsgPartAudioMsgHolder : MsgPartHolderBase<AttachAudioMsg>() {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View = super.onCreateView(inflater, parent).also { openAttachOnClick(it) }
}
class MsgPartGraffitiHolder : MsgPartHolderBase<Attach>()
class MsgPartMoneyTransferHolder : MsgPartHolderBase<Attach>()
class MsgPartPlaylistHolder : MsgPartHolderBase<Attach>()
class MsgPartStoryHolder : MsgPartHolderBase<Attach>()
class MsgPartNestedStoryHolder : MsgPartHolderBase<Attach>()
class MsgPartPodcastEpisodeHolder : MsgPartHolderBase<Attach>()
class MsgPartPodcastEpisodeRestrictedHolder : MsgPartHolderBase<Attach>()
class MsgPartArtistHolder : MsgPartHolderBase<Attach>()
class MsgPartReplyHolder : MsgPartHolderBase<Attach>()
class MsgPartNarrativeHolder : MsgPartHolderBase<Attach>()
class MsgPartEventHolder : MsgPartHolderBase<Attach>()
class MsgPartMiniAppHolder : MsgPartHolderBase<Attach>()
