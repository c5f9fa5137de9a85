package com.vk.im.ui.formatters.linkparser

import android.util.Patterns
import java.util.regex.Pattern

/** The kinds of links found in a text, each with its pattern. */
enum class LinkType(val pattern: Pattern) {
    URL(Patterns.WEB_URL),
    EMAIL(Patterns.EMAIL_ADDRESS),
    HASHTAG(Pattern.compile("#\\w+")),
    /** [id1|Name]: shown as Name, linked to id1. */
    MENTION_PERSON(Pattern.compile("\\[(id\\d+)\\|([^\\]]+)]")),
    NUMBERS(Pattern.compile("\\+?\\d[\\d -]{5,}\\d"))
}
