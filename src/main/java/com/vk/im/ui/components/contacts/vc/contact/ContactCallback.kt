/*
 * What a contact row asks its host: taps and which parts show.
 */
package com.vk.im.ui.components.contacts.vc.contact

interface ContactCallback {
    fun onContactClick(item: ContactItem)
    fun isSubtitleVisible(item: ContactItem): Boolean
    fun isCheckboxVisible(): Boolean
}
