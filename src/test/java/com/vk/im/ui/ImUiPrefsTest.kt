/*
 * Writes UI preferences through their setters and reads them back through the matching getters,
 * checks that a filter change reaches subscribers, and checks that an unset background reads as
 * its default.
 */
package com.vk.im.ui

import com.vk.im.engine.models.dialogs.DialogsFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImUiPrefsTest {

    @Test
    fun prefsAreStoredReadBackAndFilterChangesEmitted() {
        // assertValue needs exactly one emission since subscribing, so nothing may arrive before
        // the setter's value.
        val emitted = ImUiPrefs.defaultDialogsFilterObservable.test()
        ImUiPrefs.setDefaultDialogsFilter(DialogsFilter.REQUESTS)
        emitted.assertValue(DialogsFilter.REQUESTS)
        assertEquals(DialogsFilter.REQUESTS, ImUiPrefs.defaultDialogsFilter)

        ImUiPrefs.setContactsRequestTime(1234L)
        ImUiPrefs.setCasperChatInfoDialogShown(true)
        assertEquals(1234L, ImUiPrefs.contactsRequestTime)
        assertTrue(ImUiPrefs.isCasperChatInfoDialogShown())
        assertEquals("default", ImUiPrefs.dialogBackgroundUri)
    }
}
