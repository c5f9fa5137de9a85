/*
 * Drives three kinds of list row under Robolectric inside a real settings activity: a dialogs
 * adapter shown in a laid-out RecyclerView, a contact view holder bound directly, and a document
 * attach delegate that creates and binds its own holder. Each test binds fixed model objects and
 * reads the texts and visibilities the rows end up with. It then performs clicks and checks which
 * callback methods received which objects, and in what order. The shared helpers build and lay out
 * the list and flatten a row's visible texts, so assertions compare plain string lists.
 */
package com.vk.im.ui

import android.app.Activity
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.DocAttachCallback
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.DocAttachViewTypeDelegate
import com.vk.im.ui.components.attaches_history.attaches.model.simple.AttachItem
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.components.contacts.vc.contact.ContactCallback
import com.vk.im.ui.components.contacts.vc.contact.ContactItem
import com.vk.im.ui.components.contacts.vc.contact.ContactVh
import com.vk.im.ui.components.dialogs_list.models.BusinessNotifyCountItem
import com.vk.im.ui.components.dialogs_list.models.DialogItem
import com.vk.im.ui.components.dialogs_list.models.RequestsCountItem
import com.vk.im.ui.components.dialogs_list.vc_impl.AdapterCallback
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListAdapter
import com.vtosters.lite.im.ImSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImUiListsTest {

    /**
     * JUnit creates a new instance for every test, so each test gets a freshly built and set-up
     * activity. Every view below is inflated against this activity's theme and resources.
     */
    private val activity: Activity = Robolectric.buildActivity(ImSettingsActivity::class.java).setup().get()
    /**
     * Shared user with id 2, the same id as the dialog and the sparse-array key in the dialog
     * test. The online flag is what the contact test's first subtitle depends on.
     */
    private val anna = User(2, "Anna", "Smirnova", UserSex.FEMALE, online = true)

    /**
     * Attaches the adapter to a vertical list and makes the list the activity's content. It then
     * forces an exact 480x800 measure and layout, so the list creates its child rows at once and
     * getChildAt works without a looper pass.
     */
    private fun laidOut(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return list
    }

    /**
     * Collects the text of every TextView under a view in depth-first child order, while any other
     * leaf adds nothing; a row holding a title, a time and a text view gives three strings in that
     * order.
     */
    private fun texts(view: View): List<String> = if (view is TextView) listOf(view.text.toString())
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()

    @Test
    fun dialogRowsAndCountersShowAndTapsReachTheCallback() {
        val events = mutableListOf<String>()
        val adapter = DialogsListAdapter(LayoutInflater.from(activity))
        adapter.setCallback(object : AdapterCallback {
            override fun onDialogClick(view: View, dialog: Dialog) { events += "open ${dialog.id}" }
            override fun onDialogMenuClick(dialog: Dialog) { events += "menu ${dialog.id}" }
            override fun onDialogActionClick(dialog: Dialog) { events += "action ${dialog.id}" }
            override fun onFilterClick(filter: DialogsFilter) { events += "filter $filter" }
        })
        val dialog = Dialog(2).also { it.countUnread = 3 }
        val msg = MsgFromUser().also { it.text = "See you" }
        // Row 0 is the requests counter, row 1 the dialog and row 2 the business counter. The
        // child indices below rely on this order and on all three rows fitting in 800 px.
        adapter.items = listOf(RequestsCountItem(2),
            DialogItem(dialog, ProfilesSimpleInfo(SparseArray<User>().apply { put(2, anna) }), msg, emptyList(), null, false, "Anna Smirnova", "12:30", false),
            BusinessNotifyCountItem(5))
        val list = laidOut(adapter)

        assertEquals(listOf("Message requests: 2"), texts(list.getChildAt(0)))
        // The dialog row's texts must come in exactly this order, with the unread count of 3
        // rendered as text, while its action view stays hidden.
        assertEquals(listOf("Anna Smirnova", "12:30", "See you", "3", "Join"), texts(list.getChildAt(1)))
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(com.vtosters.lite.R.id.vkim_dialog_action).visibility)
        // A plain click on a counter row reports its filter, a click on the dialog opens it and a
        // long click opens its menu. The expected list fixes the order of these events as well as
        // the mapping.
        list.getChildAt(0).performClick()
        list.getChildAt(1).performClick()
        list.getChildAt(1).performLongClick()
        list.getChildAt(2).performClick()
        assertEquals(listOf("filter REQUESTS", "open 2", "menu 2", "filter BUSINESS_NOTIFY"), events)
    }

    @Test
    fun contactRowShowsSpecialSubtitleOrOnlineAndTapsReachTheCallback() {
        val clicked = mutableListOf<ContactItem>()
        val callback = object : ContactCallback {
            override fun onContactClick(item: ContactItem) { clicked += item }
            override fun isSubtitleVisible(item: ContactItem) = true
            override fun isCheckboxVisible() = true
        }
        // The holder is built straight from the inflated row with no adapter, so bind can be
        // called again on the same views; each bind must override what the previous one set.
        val vh = ContactVh(LayoutInflater.from(activity).inflate(R.layout.vkim_contact_item, FrameLayout(activity), false), callback)
        val subtitle = vh.itemView.findViewById<TextView>(R.id.vkim_subtitle)

        val online = ContactItem(anna, "Anna Smirnova")
        vh.bind(online)
        assertEquals("Anna Smirnova", vh.itemView.findViewById<TextView>(R.id.vkim_username).text.toString())
        assertEquals("online", subtitle.text.toString())
        assertEquals(View.VISIBLE, vh.itemView.findViewById<View>(R.id.online).visibility)

        // subtitleType 4 replaces the online subtitle with fixed text in its own text color, even
        // though this user is online.
        vh.bind(ContactItem(anna, "Anna Smirnova", subtitleType = 4))
        assertEquals("New contact", subtitle.text.toString())
        assertEquals(0xFF3F8AE0.toInt(), subtitle.currentTextColor)
        // A user created without the online flag gets no subtitle at all, although
        // isSubtitleVisible returns true.
        vh.bind(ContactItem(User(3, "Oleg", "Sidorov"), "Oleg Sidorov"))
        assertEquals(View.GONE, subtitle.visibility)

        // Toggling the checkbox counts as exactly one contact click; the three binds above added
        // none.
        vh.itemView.findViewById<CheckBox>(R.id.vkim_checkbox).isChecked = true
        assertEquals(1, clicked.size)
    }

    @Test
    fun docRowShowsTypeTitleSizeAndDateAndTapsReachTheCallback() {
        val delegate = DocAttachViewTypeDelegate(activity)
        val opened = mutableListOf<Any>()
        delegate.callback = object : DocAttachCallback {
            override fun onDocClick(doc: AttachDoc) { opened += doc }
            override fun onOptionsClick(item: SimpleAttachListItem) { opened += item }
        }
        // The size is 1536 KiB, which the info line renders as 1.5 MB followed by a separator and
        // the date.
        val doc = AttachDoc("Report.markdown", "markdown", 1536L * 1024, 1700000000000L)
        val item = SimpleAttachListItem(AttachItem(doc))
        assertTrue(delegate.isForItem(item))
        // An attach that is not an AttachDoc is rejected, so this delegate claims only document
        // items.
        assertFalse(delegate.isForItem(SimpleAttachListItem(AttachItem(object : Attach { override fun serializeTo(s: Serializer) {} }))))

        val vh = delegate.onCreateViewHolder(FrameLayout(activity))
        vh.bind(item)
        // The type label shows the first four characters of the extension, so markdown becomes
        // mark.
        assertEquals("mark", vh.itemView.findViewById<TextView>(R.id.vkim_doc_item_type).text.toString())
        assertEquals("Report.markdown", vh.itemView.findViewById<TextView>(R.id.vkim_docs_item_title).text.toString())
        assertTrue(vh.itemView.findViewById<TextView>(R.id.vkim_docs_item_info).text.startsWith("1.5 MB · "))
        // With no preview image the thumbnail is INVISIBLE rather than GONE. The later bind with a
        // preview makes it VISIBLE on the same holder.
        assertEquals(View.INVISIBLE, vh.itemView.findViewById<View>(R.id.vkim_docs_item_thumb).visibility)
        // A row click reports the document itself and an options click reports the whole list
        // item, in that order.
        vh.itemView.performClick()
        vh.itemView.findViewById<View>(R.id.options).performClick()
        assertEquals(listOf(doc, item), opened)

        vh.bind(SimpleAttachListItem(AttachItem(AttachDoc("Photo", "jpg", previewImage = ImageList(listOf(Image(10, 10, "file:///a.jpg")))))))
        assertEquals(View.VISIBLE, vh.itemView.findViewById<View>(R.id.vkim_docs_item_thumb).visibility)
    }
}
