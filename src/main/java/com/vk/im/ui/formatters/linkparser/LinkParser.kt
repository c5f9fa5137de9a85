/*
 * Works in two passes over one SpannableStringBuilder. Mention markup is rewritten first, because
 * it changes the text. The other types are then matched on the final text, so their positions line
 * up with the spans.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.SpannableStringBuilder
import android.text.Spanned

/** Marks the links of the given [types] in a text with [LinkSpan]s; a mention shows its name only. */
class LinkParser(private val types: List<LinkType>) {

    fun parse(text: CharSequence): CharSequence {
        val out = SpannableStringBuilder(text)
        if (LinkType.MENTION_PERSON in types) {
            var from = 0
            while (true) {
                // The matcher is rebuilt each round because replace changes out's length.
                // Searching on from the end of the inserted name keeps that name from being
                // matched again. For example, "[id1|Ann] hi" becomes "Ann hi" with a span over 0
                // to 3.
                val m = LinkType.MENTION_PERSON.pattern.matcher(out)
                if (!m.find(from)) break
                val name = m.group(2)!!
                val link = m.group(1)!!
                val start = m.start()
                out.replace(start, m.end(), name)
                out.setSpan(LinkSpan(link, LinkType.MENTION_PERSON), start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                from = start + name.length
            }
        }
        for (type in types - LinkType.MENTION_PERSON) {
            val m = type.pattern.matcher(out.toString())
            while (m.find()) {
                // A match that overlaps an existing LinkSpan is skipped, such as a mention name or
                // an earlier type's link. Types earlier in the list therefore win.
                if (out.getSpans(m.start(), m.end(), LinkSpan::class.java).isEmpty()) {
                    out.setSpan(LinkSpan(m.group(), type), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return out
    }
}
