/*
 * Checks two text helpers on their own: the phone formatter, and the mask builder that swaps
 * marker substrings for replacement texts and lays each rule's spans over its replacement.
 */
package com.vk.im.ui

import android.text.Spanned
import android.text.style.StyleSpan
import com.vk.im.ui.formatters.PhoneFormatter
import com.vk.im.ui.utils.SpannableFromMaskBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImUiTextTest {

    @Test
    fun phoneIsFormattedForDisplay() {
        val formatter = PhoneFormatter()
        // Brackets and dashes are dropped and the digits regrouped with a leading plus. Input
        // without digits, or null, yields empty text rather than an error.
        assertEquals("+1 650 253 0000", formatter.formatPhone("1 (650) 253-00-00").toString())
        assertEquals("", formatter.formatPhone("no digits").toString())
        assertEquals("", formatter.formatPhone(null).toString())
    }

    @Test
    fun markersAreReplacedAndSpannedEvenOutOfOrder() {
        fun rule(text: String, replacement: String, span: Any) = SpannableFromMaskBuilder.SpanRule().also {
            it.text = text; it.replacement = replacement; it.spans = listOf(span)
        }
        val bold = StyleSpan(1)
        val italic = StyleSpan(2)
        // the second rule's marker lies before the first one's and its replacement is longer
        val text = SpannableFromMaskBuilder().buildSpannable("[a] met [b]",
            listOf(rule("[b]", "Boris", bold), rule("[a]", "Anna Ivanova", italic))) as Spanned
        // Offsets must shift with the text: the italic replacement is nine characters longer than
        // its marker, so the bold span lands at 17..22 instead of the marker's 8..11.
        assertEquals("Anna Ivanova met Boris", text.toString())
        assertEquals("Boris", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString())
        assertEquals("Anna Ivanova", text.subSequence(text.getSpanStart(italic), text.getSpanEnd(italic)).toString())
    }
}
