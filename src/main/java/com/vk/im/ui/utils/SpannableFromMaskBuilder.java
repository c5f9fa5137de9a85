package com.vk.im.ui.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.List;

/**
 * Helper class that builds a {@link Spannable} from plain text: every {@link SpanRule#text}
 * found in the text is replaced with {@link SpanRule#replacement}, and the rule's spans are
 * applied to the replaced range.
 */
public class SpannableFromMaskBuilder {
    public static class SpanRule {

        public String replacement;
        public String text;
        public List<?> spans;
    }
    /**
     * @return Spannable with spans
     */
    public CharSequence buildSpannable(String originalText, List<SpanRule> refinedRules) {
        int[] indexes = new int[refinedRules.size()];
        for (int j = 0; j < refinedRules.size(); j++) {
            SpanRule rule = refinedRules.get(j);
            // Index is taken in the text with the previous rules already applied
            indexes[j] = originalText.indexOf(rule.text);
            if (indexes[j] >= 0) {
                // Earlier rules' ranges that lie after this marker move with each replaced occurrence before them
                int delta = rule.replacement.length() - rule.text.length();
                for (int k = 0; k < j; k++) {
                    if (indexes[k] > indexes[j]) {
                        String before = originalText.substring(0, indexes[k]);
                        indexes[k] += delta * ((before.length() - before.replace(rule.text, "").length()) / rule.text.length());
                    }
                }
                originalText = originalText.replace(rule.text, rule.replacement);
            }
        }
        CharSequence spannable = new SpannableStringBuilder(originalText);
        for (int j = 0; j < refinedRules.size(); j++) {
            SpanRule rule = refinedRules.get(j);
            if (indexes[j] >= 0) {
                spannable = applySpans(spannable, indexes[j], indexes[j] + rule.replacement.length(), rule.spans);
            }
        }
        return spannable;
    }

    private CharSequence applySpans(CharSequence chars, int start, int end, List<?> spans) {
        if (spans.size() > 0) {
            Spannable sp = (chars instanceof Spannable) ? (Spannable) chars : new SpannableStringBuilder(chars);
            for (int i = 0; i < spans.size(); i++) {
                sp.setSpan(spans.get(i), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return sp;
        } else {
            return chars;
        }
    }

}
