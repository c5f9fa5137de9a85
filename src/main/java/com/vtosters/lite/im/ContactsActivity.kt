/*
 * Builds the contact list once, in onCreate, from the engine's users at that moment, and does not
 * refresh it afterwards. Each row's view holder is given the activity as its ContactCallback, so a
 * tap comes back to onContactClick. The PICK extra of the starting intent decides what that tap
 * does. If PICK is true, the contact's id is returned and the screen closes. Otherwise a chat with
 * the contact is opened.
 */
package com.vtosters.lite.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.values
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.users.User
import com.vk.im.ui.R
import com.vk.im.ui.components.contacts.vc.contact.ContactCallback
import com.vk.im.ui.components.contacts.vc.contact.ContactItem
import com.vk.im.ui.components.contacts.vc.contact.ContactVh
import com.vk.im.ui.formatters.DisplayNameFormatter

/** The messenger's contacts: the engine's users by name, each with its online state; a tap opens the chat with the contact, or picks it. */
class ContactsActivity : Activity(), ContactCallback {

    /** The contact tapped last. */
    var picked: ContactItem? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val users = ImEngine.instance.users
        val names = DisplayNameFormatter()
        // Rows are sorted by the text of their formatted title, so "Anna" comes before "Boris".
        // The sort is stable, so equal names keep the order in which the users were read.
        val items = users.values().map { ContactItem(it, names.format(it)) }.sortedBy { it.getTitle().toString() }
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = object : RecyclerView.Adapter<ContactVh>() {
            // The activity is handed to each holder as its callback. This is how taps reach
            // onContactClick.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ContactVh(layoutInflater.inflate(R.layout.vkim_contact_item, parent, false), this@ContactsActivity)

            override fun onBindViewHolder(holder: ContactVh, position: Int) = holder.bind(items[position])

            override fun getItemCount() = items.size
        }
        setContentView(list)
    }

    override fun onContactClick(item: ContactItem) {
        picked = item
        // In pick mode the profile id is returned under the same PICK key. DialogsActivity reads
        // it back as an int, with 0 as the default.
        if (intent.getBooleanExtra(PICK, false)) {
            setResult(RESULT_OK, Intent().putExtra(PICK, item.getProfile().id))
            finish()
        } else {
            startActivity(Intent(this, ChatActivity::class.java).putExtra(ChatActivity.DIALOG_ID, item.getProfile().id))
        }
    }

    /**
     * The subtitle is shown on every row. No checkbox is shown, because one tap already acts on
     * the contact.
     */
    override fun isSubtitleVisible(item: ContactItem) = true

    override fun isCheckboxVisible() = false

    companion object {
        /** Set true, a tap picks the contact: its id goes back as this result extra. */
        const val PICK = "pick"
    }
}
