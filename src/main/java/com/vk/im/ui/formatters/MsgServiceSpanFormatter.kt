/*
 * Builds the texts of service messages from string resources that hold placeholders. The sender's
 * sex picks the female or the male resource. Each placeholder is then replaced by a name or title,
 * with the caller's spans set over just that text.
 */
package com.vk.im.ui.formatters

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.ImUiResources

/** The texts of service messages with their names and titles set off by the given spans. */
class MsgServiceSpanFormatter(private val context: Context) {

    fun formatChatCreate(fromName: String, fromSex: UserSex, fromSpans: List<Any>, title: String, titleSpans: List<Any>): CharSequence =
        format(if (fromSex == UserSex.FEMALE) ImUiResources.vkim_msg_chat_create_female else ImUiResources.vkim_msg_chat_create_male,
            "%name%" to (fromName to fromSpans), "%title%" to (title to titleSpans))

    fun formatMemberKick(fromName: String, fromSex: UserSex, fromSpans: List<Any>, memberName: String, memberSpans: List<Any>): CharSequence =
        format(if (fromSex == UserSex.FEMALE) ImUiResources.vkim_msg_kick_female else ImUiResources.vkim_msg_kick_male,
            "%who_name%" to (fromName to fromSpans), "%whom_name%" to (memberName to memberSpans))

    /** The string [resId] with each placeholder replaced by its text, spanned. */
    private fun format(resId: Int, vararg parts: Pair<String, Pair<String, List<Any>>>): CharSequence {
        val out = SpannableStringBuilder(context.getString(resId))
        for ((placeholder, part) in parts) {
            // Only the first occurrence of a placeholder is replaced. A resource that lacks the
            // placeholder skips that part.
            val start = out.indexOf(placeholder)
            if (start < 0) continue
            // The spans cover only the inserted text. For example, "%name% created" with the name
            // "Ann" gives a span over 0 to 3. Exclusive-exclusive spans don't grow over text
            // inserted at their edges, and later replacements shift earlier spans along with the
            // text.
            out.replace(start, start + placeholder.length, part.first)
            part.second.forEach { out.setSpan(it, start, start + part.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }
        return out
    }
}
