package com.vk.im.ui.components.contacts.vc.contact

import com.vk.im.engine.models.Profile

/**
 * A contact row's data. Subtitle types: 2 birthday, 3 say hi, 4 new contact, 5 invite, anything
 * else the online state.
 */
class ContactItem(
    private val profile: Profile,
    private val title: CharSequence,
    private val subtitleType: Int = 0,
    private val checked: Boolean = false
) {
    fun getProfile() = profile

    fun getTitle() = title

    fun getSubtitleType() = subtitleType

    fun isChecked() = checked
}
