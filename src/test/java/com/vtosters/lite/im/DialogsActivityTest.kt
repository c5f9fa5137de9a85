/*
 * Robolectric tests for DialogsActivity: the dialog list and its filters, the hint strip above it,
 * the long-tap action dialogs, and the hand-offs to the chat, contacts, message view and
 * attachments screens. Item views exist only after a hand-made measure and layout, so rows() lays
 * the list out again each time it reads it. texts() turns each row into its TextView strings in
 * order, where index 0 is the title and index 2 the preview. The action() and answerPrompt()
 * helpers always work on the latest dialog Robolectric recorded, so each must follow the tap that
 * opens that dialog.
 */
package com.vtosters.lite.im

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.EditText
import com.vk.im.engine.ImEngine
import com.vk.im.ui.views.avatars.AvatarView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.ImUiPrefs
import com.vk.im.ui.views.dialog_actions.DialogActionsListView
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogsActivityTest {

    /**
     * Depth-first in child order. Every TextView adds an entry, empty ones included, so the
     * positions of a row's strings stay fixed.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun dialogsShowWithPreviewsHintsLoadAndLongTapShowsActions() {
        // Set before the activity is built so the list opens on the MAIN filter. The second test
        // sets it again because the preference may persist from another test.
        ImUiPrefs.setDefaultDialogsFilter(DialogsFilter.MAIN)
        val activity = Robolectric.buildActivity(DialogsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.im_dialogs_list)
        layout(list)
        // The dialog rows here start at position 2; children 0 and 1 are not dialog rows.
        assertEquals(listOf("Book club", "Anna Smirnova", "Weekend trip", "Oleg Sidorov"), (2 until 6).map { texts(list.getChildAt(it))[0] })
        // Index 2 of each row's strings is its last-message preview.
        assertEquals(listOf("Chapter five for Friday", "Look what Maria wrote", "Who brings the tent?", "Send me the photos, please"), (2 until 6).map { texts(list.getChildAt(it))[2] })

        // hints: from the cache, then after a sync, on the main thread
        val hints = (activity.findViewById<LinearLayout>(R.id.im_dialogs_root)).getChildAt(1) as LinearLayout
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (hints.childCount > 0) break
            Thread.sleep(20)
        }
        assertEquals(listOf("Anna", "Oleg"), texts(hints))

        // Child 4 is "Weekend trip": positions 2 to 5 hold the four rows checked above.
        list.getChildAt(4).performLongClick()
        // The long tap opens an AlertDialog whose custom container holds the actions list as its
        // first child.
        val actions = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as DialogActionsListView
        // Laid out so the action rows can be read.
        actions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        actions.layout(0, 0, 480, 800)
        // Each action row's label is its last string; any other text in the row comes before it.
        val labels = (0 until actions.childCount).map { texts(actions.getChildAt(it)).last() }
        assertEquals(listOf("Chat settings", "Search", "Add members", "Attachments", "Disable notifications", "Clear history", "Leave chat"), labels)
        // Position 3 is "Attachments" in the labels just checked.
        actions.getChildAt(3).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AttachesHistoryActivity::class.java.name, next.component!!.className)
        assertEquals(2000000001, next.getIntExtra(AttachesHistoryActivity.DIALOG_ID, 0))
    }

    @Test
    fun headerFilterSwitchesTheListAndTheRowLeadsBack() {
        ImUiPrefs.setDefaultDialogsFilter(DialogsFilter.MAIN)
        val activity = Robolectric.buildActivity(DialogsActivity::class.java).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.im_dialogs_toolbar)
        val list = activity.findViewById<RecyclerView>(R.id.im_dialogs_list)
        // Without an item animator, adapter changes appear at the next layout, with no animated
        // leftover children.
        list.itemAnimator = null
        // The filter menu items use the filter enum's ordinals as their ids.
        toolbar.menu.performIdentifierAction(DialogsFilter.REQUESTS.ordinal, 0)
        assertEquals("Message requests", toolbar.subtitle.toString())
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Under the requests filter the list lays out just two children, the first of which is the
        // "Show all dialogs" row.
        assertEquals(2, list.childCount)
        assertEquals("Show all dialogs", texts(list.getChildAt(0))[0])

        list.getChildAt(0).performClick()
        assertEquals("All dialogs", toolbar.subtitle.toString())
        // Six items, of which positions 0 and 1 are the two counter rows checked below.
        assertEquals(6, list.adapter!!.itemCount)

        // the counters that the engine synced lead to their filters
        layout(list)
        assertEquals(listOf("Message requests: 2", "Business notifications: 1"), (0 until 2).map { texts(list.getChildAt(it))[0] })
        // Child 1 is the business-notifications counter, so tapping it switches to that filter.
        list.getChildAt(1).performClick()
        assertEquals("Business notifications", toolbar.subtitle.toString())
    }

    private fun layout(view: View) {
        // 1600 px is taller than the 800 px used for the first checks, so more rows are laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 1600)
    }

    /**
     * Lays the list out again on each call, so the snapshot reflects adapter changes made since
     * the last read.
     */
    private fun rows(list: RecyclerView): List<List<String>> {
        layout(list)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    /** Long-taps the row titled [title] and taps its action [label]. */
    private fun action(list: RecyclerView, title: String, label: String) {
        // A missing title gives index -1, getChildAt(-1) returns null, and the long click then
        // throws, failing the test.
        list.getChildAt(rows(list).indexOfFirst { it[0] == title }).performLongClick()
        val actions = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as DialogActionsListView
        layout(actions)
        // first() throws if no action has that label, which names the failing step.
        actions.getChildAt((0 until actions.childCount).first { texts(actions.getChildAt(it)).last() == label }).performClick()
    }

    private fun answerPrompt(text: String) {
        // Assumes the last tap opened a prompt whose custom container's first child is an
        // EditText.
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        prompt.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0).let { (it as EditText).setText(text) }
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun chatActionsRenameAddAMemberLeaveAndClearThroughTheApi() {
        val activity = Robolectric.buildActivity(DialogsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.im_dialogs_list)
        list.itemAnimator = null
        // Here "Chat settings" opens a prompt for the new title, which answerPrompt fills in.
        action(list, "Weekend trip", "Chat settings")
        answerPrompt("Ski trip")
        waitUntil { rows(list).any { it[0] == "Ski trip" } }
        // Index 2 is the renamed row's preview, which now shows the service message for the
        // rename.
        assertEquals("Ivan Petrov renamed the chat to «Ski trip»", rows(list).first { it[0] == "Ski trip" }[2])

        action(list, "Ski trip", "Add members")
        // "Add members" starts the contacts picker for a result.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val contacts = Robolectric.buildActivity(ContactsActivity::class.java, pick.intent).setup().get()
        val contactList = contacts.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        // contains() matches any string in the row, not only its title.
        contactList.getChildAt(rows(contactList).indexOfFirst { it.contains("Maria Volkova") }).performClick()
        // The picker's result code and intent are passed back to the dialogs screen by hand.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(contacts).resultCode, shadowOf(contacts).resultIntent)
        // getOrNull because a row may have fewer than three strings.
        waitUntil { rows(list).any { it.getOrNull(2) == "Ivan Petrov invited Maria Volkova" } }

        action(list, "Ski trip", "Leave chat")
        waitUntil { rows(list).any { it.getOrNull(2) == "Ivan Petrov left the chat" } }

        action(list, "Ski trip", "Clear history")
        // Clearing the history removes the row entirely.
        waitUntil { rows(list).none { it[0] == "Ski trip" } }
    }

    @Test
    fun userActionsOpenTheProfileSwitchNotificationsAndSearch() {
        val activity = Robolectric.buildActivity(DialogsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.im_dialogs_list)
        action(list, "Anna Smirnova", "Open profile")
        // "Open profile" shows a dialog titled with the user's name.
        assertEquals("Anna Smirnova", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).title.toString())

        action(list, "Anna Smirnova", "Disable notifications")
        // The engine's dialog 2 is Anna's. getValue throws if the engine does not hold it.
        waitUntil { ImEngine.instance.dialogs.getValue(2).isNotificationsEnabled.not() }
        action(list, "Anna Smirnova", "Enable notifications")
        waitUntil { ImEngine.instance.dialogs.getValue(2).isNotificationsEnabled }

        action(list, "Anna Smirnova", "Search")
        answerPrompt("eight")
        // The search prompt is replaced by a results dialog with a list view once the search
        // answers.
        waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog).listView != null }
        val found = (ShadowDialog.getLatestDialog() as AlertDialog)
        assertEquals("Ivan Petrov: Yes, at eight.", found.listView.adapter.getItem(0).toString())
        shadowOf(found.listView).performItemClick(0)
        // Tapping the first result opens MsgViewActivity for message 102.
        assertEquals(102, shadowOf(activity).nextStartedActivity.getIntExtra(MsgViewActivity.MSG_ID, 0))
    }

    @Test
    fun headerHintsNewChatAndContactsOpenChats() {
        val activity = Robolectric.buildActivity(DialogsActivity::class.java).setup().get()
        val hints = (activity.findViewById<LinearLayout>(R.id.im_dialogs_root)).getChildAt(1) as LinearLayout
        waitUntil { hints.childCount > 0 }
        hints.getChildAt(0).performClick()
        // The first hint opens Anna's chat, dialog 2.
        assertEquals(2, shadowOf(activity).nextStartedActivity.getIntExtra(ChatActivity.DIALOG_ID, 0))

        // Menu item 101 starts ContactsActivity.
        activity.findViewById<Toolbar>(R.id.im_dialogs_toolbar).menu.performIdentifierAction(101, 0)
        val contacts = Robolectric.buildActivity(ContactsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val contactList = contacts.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        contactList.getChildAt(rows(contactList).indexOfFirst { it.contains("Mira") }).performClick()
        // The chat is built from the intent the contacts screen started when Mira's row was
        // tapped.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(contacts).nextStartedActivity).setup().get()
        assertEquals("Mira", chat.findViewById<Toolbar>(R.id.vkim_chat_toolbar).title.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun avatarsShowTheUsersPhotoAndAChatsMembersPhotos() {
        val activity = Robolectric.buildActivity(DialogsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.im_dialogs_list)
        val titles = rows(list).map { it.firstOrNull() }
        val anna = list.getChildAt(titles.indexOf("Anna Smirnova")).findViewById<AvatarView>(R.id.vkim_avatar)
        val chat = list.getChildAt(titles.indexOf("Book club")).findViewById<AvatarView>(R.id.vkim_avatar)
        // Draws the laid-out view into a bitmap and returns the pixel on its middle row at
        // fraction x of its width.
        fun pixel(view: View, x: Float): Int {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap.getPixel((view.width * x).toInt(), view.height / 2)
        }
        // Waits until the photos are drawn. Anna's avatar is teal at its centre, while the chat's
        // avatar is teal at the left quarter and amber at the right quarter, one colour per member
        // photo.
        waitUntil { pixel(anna, 0.5f) == TEAL && pixel(chat, 0.25f) == TEAL && pixel(chat, 0.75f) == AMBER }
    }

    private companion object {
        /**
         * Colours are compared with exact equality against the sampled pixels.
         */
        val TEAL = Color.rgb(0x1f, 0x9e, 0x8a)
        val AMBER = Color.rgb(0xe0, 0x8e, 0x1b)
    }
}
