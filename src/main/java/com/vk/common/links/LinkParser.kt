package com.vk.common.links

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.vk.core.util.AppContextHolder
import com.vk.core.view.links.ClickableLinkSpan
import com.vk.dto.newsfeed.AwayLink
import com.vtosters.lite.ExpandTextSpan
import com.vtosters.lite.LinkParserParams
import com.vtosters.lite.LinkSpan
import com.vtosters.lite.R

/** Turns the web links and timecodes of a text into tappable spans, and shortens long texts. */
object LinkParser {
    private const val MAX_LENGTH = 300
    private val URL = Regex("https?://\\S+")
    private val TIME_CODE = Regex("\\b(?:(\\d{1,2}):)?(\\d{1,2}):(\\d{2})\\b")

    private val openLink = object : ClickableLinkSpan.LinkClickListener {
        override fun onLinkClick(link: AwayLink) {
            link.url?.let { LinkProcessor.open(AppContextHolder.context, it) }
        }
    }

    /** Links open in the browser; a timecode within the params' duration (s) goes to their timecode listener. */
    @JvmStatic
    fun parse(text: CharSequence?, params: LinkParserParams): CharSequence {
        val result = SpannableStringBuilder(text ?: "")
        URL.findAll(result).forEach {
            result.setSpan(LinkSpan(openLink, AwayLink(it.value)), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val listener = params.timeCodeClickListener ?: return result
        TIME_CODE.findAll(result).forEach {
            val (hours, minutes, seconds) = it.destructured
            val time = (hours.toIntOrNull() ?: 0) * 3600 + minutes.toInt() * 60 + seconds.toInt()
            if (seconds.toInt() < 60 && time <= params.duration) {
                result.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = listener.onTimeCodeClick(time)
                }, it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return result
    }

    /** A text longer than 300 chars cut at a word, with "Show more" after it when [withExpand]. */
    @JvmStatic
    fun truncate(text: CharSequence, withExpand: Boolean): CharSequence {
        if (text.length <= MAX_LENGTH) return text
        val cut = text.lastIndexOf(' ', MAX_LENGTH).takeIf { it > 0 } ?: MAX_LENGTH
        val result = SpannableStringBuilder(text.subSequence(0, cut)).append("…")
        if (withExpand) {
            val start = result.append(' ').length
            result.append(AppContextHolder.context.getString(R.string.show_more))
            result.setSpan(ExpandTextSpan(), start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }
}
