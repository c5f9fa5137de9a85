/*
 * Answers the messenger UI's requests to the host app. Opening a profile looks the user up in the
 * engine and shows a dialog with the display name and an online or offline line. Sharing joins the
 * texts of the chosen messages, one per line, into a single plain-text share.
 */
package com.vtosters.lite.im

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.vk.bridges.UsersBridge
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.bridges.ImUiBridge
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.navigation.ActivityLauncher
import com.vtosters.lite.R

/** What the messenger's screens take from this app: a profile opens as its name and presence; messages go out through the share sheet. */
object AppImBridge : ImUiBridge {

    private val usersBridge = object : UsersBridge {
        override fun openProfile(context: Context, id: Int, fromSearch: Boolean, ref: Any?, trackCode: Any?, source: Any?) {
            // A user id the engine doesn't know opens nothing.
            val user = ImEngine.instance.users.get(id) ?: return
            AlertDialog.Builder(context).setTitle(DisplayNameFormatter().format(user)).setMessage(if (user.online) R.string.vkim_user_online else R.string.vkim_user_offline).show()
        }
    }

    override fun getUsersBridge(): UsersBridge = usersBridge

    override fun isEmbedded() = false

    override fun shareMsgs(router: ActivityLauncher, items: List<String>) {
        val context = router.getContext()
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, items.joinToString("\n"))
        context.startActivity(Intent.createChooser(send, context.getString(R.string.vkim_share)))
    }

    /**
     * Only messages from users with non-empty text become share items, so a selection with no such
     * messages gives an empty list.
     */
    override fun toShareItems(msgs: List<Msg>): List<String> = msgs.mapNotNull { (it as? MsgFromUser)?.text?.takeIf(String::isNotEmpty) }
}
