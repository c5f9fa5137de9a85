package com.vk.im.ui.components.msg_view.content

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.ImExperimentsProvider
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.R
import com.vk.im.ui.bridges.ImBridgeProvider
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.msg_list.MsgEntryListBuilder
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVcCallback
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.im.ui.utils.ClipboardUtils
import com.vk.music.common.Music
import com.vk.navigation.ActivityLauncher
import java.lang.reflect.Proxy

/**
 * A single message's view: the message alone in a message list, under buttons that share and copy it and,
 * for a voice message, a seek bar and a stop button. The list's calls and the buttons' go through [VcCallbackImpl].
 */
class MsgViewContentComponent(
    val context: Context,
    val imEngine: ImEngine,
    val imBridgeProvider: ImBridgeProvider,
    val router: ActivityLauncher,
    val dialogId: Int,
    private val msg: Msg
) {
    /** What the view hands to its screen. */
    interface Callback {
        fun onNestedAttachClick(msg: Msg, nestedMsg: NestedMsg, attach: Attach) {}
        fun onMemberClick(member: Member) {}
    }

    var callback: Callback? = null
    val audioPlayer = AudioPlayer(Music.Models.instance.getPlayerModel())
    val audioMsgPlayer: AudioMsgPlayer = AudioMsgPlayer.instance
    /** The messages that the view last chose to send on. */
    var sendSource: MsgSendSource.Selected? = null
        private set
    private var vc: MsgListVc? = null

    fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.vkim_msg_view, container, false)
        val list = view.findViewById<ViewGroup>(R.id.vkim_msg_view_list)
        val experiments = ImExperimentsProvider.getDefault()
        val vc = MsgListVc(inflater, list, null, null, router, false, false, false, experiments)
        // The list hands every call to VcCallbackImpl but a long press: the view has no action list, so it asks for nothing.
        val impl = VcCallbackImpl(this)
        val vcCallback = Proxy.newProxyInstance(MsgListVcCallback::class.java.classLoader, arrayOf(MsgListVcCallback::class.java)) { _, method, args ->
            if (method.name == "onMsgLongClick") null else method.invoke(impl, *(args ?: emptyArray()))
        } as MsgListVcCallback
        vc.setCallback(vcCallback)
        vc.setProfilesInfo(ProfilesSimpleInfo(imEngine.users))
        vc.setHistory(null, MsgEntryListBuilder(experiments.experiments).build(listOf(msg), 0))
        list.addView(vc.getView())
        this.vc = vc
        view.findViewById<View>(R.id.vkim_msg_view_share).setOnClickListener { impl.onMsgShare(msg) }
        view.findViewById<View>(R.id.vkim_msg_view_copy).setOnClickListener { impl.onMsgAction(MsgAction.COPY, msg) }
        val content = msg as? WithUserContent ?: return view
        val voice = content.collectAttaches(AttachAudioMsg::class.java, true).firstOrNull() ?: return view
        view.findViewById<View>(R.id.vkim_msg_view_voice).visibility = View.VISIBLE
        view.findViewById<SeekBar>(R.id.vkim_msg_view_seek).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) impl.seekAudioMsg(content, voice, progress / bar.max.toFloat())
            }

            override fun onStartTrackingTouch(bar: SeekBar) = Unit

            override fun onStopTrackingTouch(bar: SeekBar) = Unit
        })
        view.findViewById<View>(R.id.vkim_msg_view_stop).setOnClickListener { impl.stopAudioMsg(content, voice) }
        return view
    }

    fun resume() = vc?.resume()

    fun pause() = vc?.pause()

    fun destroy() {
        vc?.destroy()
        vc = null
    }

    /** Puts the message's text on the clipboard. */
    fun copyText() {
        (msg as? MsgFromUser)?.let { ClipboardUtils.copyText(context, it.text) }
    }

    /** Nothing of the view follows the content's scroll. */
    fun onContentScrolled() = Unit

    fun setSendSource(source: MsgSendSource.Selected) {
        sendSource = source
    }
}
