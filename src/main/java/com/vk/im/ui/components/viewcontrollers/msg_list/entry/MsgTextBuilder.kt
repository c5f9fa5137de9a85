package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import android.text.SpannableString
import android.text.util.Linkify

/** A message's text as the list shows it: web links and emails made tappable. */
class MsgTextBuilder {
    fun build(text: String): CharSequence = SpannableString(text).also { Linkify.addLinks(it, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES) }
}
