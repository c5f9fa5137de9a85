/*
 * Puts together the messenger components for one dialog, all bound to the dialog id from the
 * intent. MsgListComponent fills the list container, the dialog bar and the voice-message player
 * bar are inserted into the root, and the screenshot tracker watches while the chat is resumed.
 * The activity serves as the list's launcher and callback, so image taps, link taps, and the
 * reply, forward and edit states come back to it. onPause undoes onResume in reverse order, and
 * onDestroy releases the bar, the player and the list.
 */
package com.vtosters.lite.im

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.core.extensions.values
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.components.audio_msg_player.AudioMsgPlayerComponent
import com.vk.im.ui.components.dialog_bar.DialogBarComponent
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.MsgListComponentCallback
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.utils.DialogScreenshotTracker
import com.vk.im.ui.views.FrescoImageView
import com.vk.navigation.ActivityLauncher
import com.vtosters.lite.R

/**
 * The chat screen of one dialog: its title on a toolbar, the message list component, and a line under
 * the list that tells what the next message takes along (a reply, forwarded messages, an edit); the dialog's
 * bar above the list, the playing voice message's bar (a tap on it opens that message alone), and the
 * screenshot notice while the chat shows.
 */
class ChatActivity : Activity(), ActivityLauncher, MsgListComponentCallback {

    /**
     * This is a getter, so each use reads the current ImEngine.instance instead of one captured
     * when the activity was created.
     */
    private val engine get() = ImEngine.instance
    private val names = DisplayNameFormatter()
    lateinit var component: MsgListComponent
        private set
    private lateinit var sendSourceView: TextView
    lateinit var dialogBar: DialogBarComponent
        private set
    private lateinit var audioMsgPlayer: AudioMsgPlayerComponent
    private lateinit var screenshotTracker: DialogScreenshotTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vkim_chat)
        val dialogId = intent.getIntExtra(DIALOG_ID, 0)
        val dialog = engine.dialogs[dialogId]
        val user = engine.users.get(dialogId)
        // Ids at or above Dialog.CHAT_ID_OFFSET, and ids with no known user, take the dialog's
        // title, which is empty when no dialog is found; other ids take the user's formatted name.
        findViewById<Toolbar>(R.id.vkim_chat_toolbar).title = if (dialogId >= Dialog.CHAT_ID_OFFSET || user == null) dialog?.title.orEmpty() else names.format(user)
        sendSourceView = findViewById(R.id.vkim_chat_reply)
        component = MsgListComponent(this, engine, AppImBridge, this, dialogId)
        component.callback = this
        val container = findViewById<ViewGroup>(R.id.vkim_chat_list_container)
        container.addView(component.createView(layoutInflater, container))
        val root = findViewById<ViewGroup>(R.id.vkim_chat_root)
        dialogBar = DialogBarComponent(this, engine, dialogId)
        // Index 1 puts the bar after the root's first child, and index 2 then puts the player
        // right after the bar, so the order of these two insertions matters.
        root.addView(dialogBar.onCreateView(layoutInflater, root), 1)
        dialogBar.start()
        audioMsgPlayer = AudioMsgPlayerComponent(AudioMsgPlayer.instance, ::openMsgOf)
        root.addView(audioMsgPlayer.onCreateView(layoutInflater, root, null), 2)
        // Lambdas let the tracker read the dialog and the message history when it needs them, not
        // as they were at this point.
        screenshotTracker = DialogScreenshotTracker(this, engine, { engine.dialogs[dialogId] }, { component.state.history.list })
    }

    override fun onResume() {
        super.onResume()
        component.resume()
        screenshotTracker.startTracking()
    }

    override fun onPause() {
        screenshotTracker.stopTracking()
        component.pause()
        super.onPause()
    }

    override fun onDestroy() {
        dialogBar.onDestroyView()
        audioMsgPlayer.onDestroyView()
        component.destroy()
        super.onDestroy()
    }

    override fun getContext(): Context = this

    /** Opens alone the message that holds the voice message [track]. */
    private fun openMsgOf(track: AudioMsgTrack) {
        // Searches every message the engine holds for one whose AttachAudioMsg attachments include
        // the track's localId. Messages that aren't WithUserContent are skipped, and if nothing
        // matches, nothing opens.
        val msg = engine.msgs.values().firstOrNull { msg ->
            (msg as? WithUserContent)?.collectAttaches(AttachAudioMsg::class.java, true).orEmpty().any { it.localId == track.localId }
        } ?: return
        startActivity(Intent(this, MsgViewActivity::class.java).putExtra(MsgViewActivity.MSG_ID, msg.localId))
    }

    override fun onImageClick(imageList: ImageList, msg: Msg, imageIndex: Int) {
        val image = FrescoImageView(this).apply { setRemoteImage(imageList) }
        AlertDialog.Builder(this).setView(image).show()
    }

    override fun onMsgSendSource(source: MsgSendSource.Source) {
        // Built from the engine's users so that the reply's author can be named in the nominative
        // case.
        val profiles = ProfilesSimpleInfo(engine.users)
        // A reply shows the author's name and the message text, or an empty text when the message
        // isn't from a user. A selection uses the plural string with its count, so three messages
        // give the form for 3. Any other source sets an empty text, and the line is still made
        // visible.
        sendSourceView.text = when (source) {
            is MsgSendSource.Reply -> getString(R.string.vkim_reply_to, names.format(source.msg.from, profiles, UserNameCase.NOM), (source.msg as? MsgFromUser)?.text.orEmpty())
            is MsgSendSource.Selected -> resources.getQuantityString(R.plurals.vkim_forwarding, source.msgs.size, source.msgs.size)
            else -> ""
        }
        sendSourceView.visibility = View.VISIBLE
    }

    override fun onMsgEdit(msg: MsgFromUser) {
        sendSourceView.text = getString(R.string.vkim_editing, msg.text)
        sendSourceView.visibility = View.VISIBLE
    }

    override fun onTextClick(text: String, linkType: Int) {
        // The tapped text is parsed as a URI as it is and handed to an ACTION_VIEW intent;
        // linkType is not used.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(text)))
    }

    companion object {
        const val DIALOG_ID = "dialog_id"
    }
}
