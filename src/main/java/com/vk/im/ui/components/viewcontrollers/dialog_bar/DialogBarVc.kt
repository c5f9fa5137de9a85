/*
 * Inflates the dialog bar layout and switches it between three exclusive sections (content,
 * loading, error): hideSections hides all of them before one is shown. bind renders a
 * ConversationBar as an optional icon, text formatted for emoji and then links, and a row of
 * buttons. User actions reach the owner only through the nullable callback, so events before it is
 * set do nothing. Progress and popup dialogs come from a lazily created PopupVc, and the hide-bar
 * and invoke-callback progress dialogs receive lambdas that call onHideBar or onInvokeCallback on
 * the callback.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_bar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.UiThread
import com.vk.core.extensions.onClick
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.formatters.EmojiFormatter
import com.vk.im.ui.formatters.linkparser.LinkParser
import com.vk.im.ui.formatters.linkparser.LinkType
import com.vk.im.ui.views.ConversationBarButtonsView
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener
import com.vk.im.ui.views.span.SpanPressableTextView

/**
 * A view controller to show content of a dialog bar.
 *
 * This class is responsible for:
 * * filling [root] with data provided to the [bind] method
 * * showing progress dialogs
 * * showing errors with [showError]
 * * hiding dialogs when they aren't needed anymore
 */
@UiThread
class DialogBarVc(
    inflater: LayoutInflater,
    container: ViewGroup
) {
    private val context = container.context

    val root: View = inflater.inflate(
        R.layout.vkim_dialog_bar,
        container,
        false
    )!!

    private val contentContainer = root.findViewById<View>(R.id.content_container)
    private val contentIcon = root.findViewById<FrescoImageView>(R.id.content_icon)
    private val contentText = root.findViewById<SpanPressableTextView>(R.id.content_text)
    private val contentButtons = root.findViewById<ConversationBarButtonsView>(R.id.content_buttons)
    private val contentHide = root.findViewById<View>(R.id.content_hide)
    private val loadingView = root.findViewById<View>(R.id.loading)
    private val errorView = root.findViewById<TextView>(R.id.error)
    /**
     * Used both as the requested icon image size and as the text's minimum height, so the text row
     * is never shorter than the icon.
     */
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.vkim_cnv_bar_icon_size)

    private val emojiFormatter by lazy { EmojiFormatter() }
    /**
     * Built on the first formatText call, so bars without text binding never construct the parser.
     */
    private val linkParser by lazy { createLinkParser() }
    private val popupDialogsVc by lazy { PopupVc(context) }

    var callback: DialogBarVcCallback? = null

    init {
        // Empty click and consuming long-click handlers keep touches on the bar's empty area from
        // reaching views behind it.
        root.setOnClickListener {
            // consume clicks on the bar itself
        }

        root.setOnLongClickListener { true }

        contentHide.onClick {
            callback?.onHideClick()
        }

        // OPEN_URL and GIFTS_LINK both open button.link, but GIFTS_LINK also passes its type so
        // the owner can tell them apart. OPEN_GIFTS sends the button's payload instead of a link.
        contentButtons.onButtonClickListener = { button ->
            when (button.type) {
                ConversationBar.ButtonType.OPEN_URL ->
                    callback?.onLinkClick(button.link)

                ConversationBar.ButtonType.OPEN_GIFTS ->
                    callback?.onCallbackClick(button.payload)

                ConversationBar.ButtonType.GIFTS_LINK ->
                    callback?.onLinkClick(button.link, ConversationBar.ButtonType.GIFTS_LINK)
            }
        }
    }

    private fun createLinkParser(): LinkParser {
        // Recognizes every link type except person mentions and number matches.
        val linkTypes = LinkType.values().toMutableList()
        linkTypes.removeAll(
            listOf(
                LinkType.MENTION_PERSON,
                LinkType.NUMBERS
            )
        )
        return LinkParser(linkTypes)
    }

    /**
     * Emoji formatting runs first, and the link parser works on its formatted output.
     */
    private fun formatText(text: String): CharSequence = linkParser
            .parse(
                    emojiFormatter
                            .format(text)
            )

    private fun hideSections() {
        contentContainer.visibility = View.GONE
        loadingView.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    fun showProgress() {
        popupDialogsVc.progressDialogs.show()
    }

    /**
     * Fills the content views with the data of [bar].
     */
    fun bind(bar: ConversationBar) {
        hideSections()
        contentContainer.visibility = View.VISIBLE

        // A blank URL, including one of only spaces, means no icon. The image is reset to an empty
        // list so a previously bound icon does not linger, and the minimum height drops to 0.
        if (bar.iconUrl.isBlank()) {
            contentIcon.visibility = View.GONE
            contentIcon.setRemoteImage(emptyList<Image>())
            contentText.minHeight = 0
        } else {
            contentIcon.visibility = View.VISIBLE
            contentIcon.setRemoteImage(Image(iconSize, iconSize, bar.iconUrl))
            contentText.minHeight = iconSize
        }

        contentText.text = formatText(bar.text)

        // Buttons are assigned even when the list is empty, so buttons from an earlier bind are
        // replaced.
        contentButtons.visibility = if (bar.buttons.isEmpty()) View.GONE else View.VISIBLE
        contentButtons.buttons = bar.buttons
    }

    fun setOnSpanClickListener(listener: OnSpanClickListener?) {
        contentText.setOnSpanClickListener(listener)
    }

    fun setOnSpanLongPressListener(listener: OnSpanLongPressListener?) {
        contentText.setOnSpanLongPressListener(listener)
    }

    fun showError(e: Throwable) {
        hideSections()
        errorView.visibility = View.VISIBLE
        // The message shown comes from NotifyIdUtils for the given throwable; the content and
        // loading sections stay hidden.
        errorView.text = NotifyIdUtils.getErrorText(e)
    }

    /**
     * Hides the progress dialog.
     */
    fun hideProgress() {
        popupDialogsVc.progressDialogs.hide()
    }

    fun reportError(e: Throwable) {
        // Only reports the error; no section visibility changes.
        NotifyIdUtils.report(e)
    }

    fun dismissPopup() {
        popupDialogsVc.dismiss()
    }

    /**
     * Shows a progress dialog for hiding the bar.
     */
    fun showHideBarProgressDialog() {
        // The true flag and the lambda go to PopupVc's progress dialog; the lambda calls onHideBar
        // on whatever callback is set when it runs.
        popupDialogsVc.progressDialogs.showHideProgress({ callback?.onHideBar() }, true)
    }

    fun showInvokeCallbackProgressDialog() {
        popupDialogsVc.progressDialogs.showProgress({ callback?.onInvokeCallback() }, true)
    }

    fun showLoading() {
        hideSections()
        loadingView.visibility = View.VISIBLE
    }
}
