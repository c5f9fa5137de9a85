/*
 * Adapts the message-list view controller's callback interface to a single message-view screen by
 * forwarding a small set of events to MsgViewContentComponent. Engine work is submitted as
 * commands through contentComponent.imEngine, music goes to its audioPlayer, voice messages go to
 * its audioMsgPlayer, and screen-level clicks go to its nullable callback, which is skipped when
 * unset. Paging, scroll-edge, reply, resend, long-click, retry, message-change and object
 * callbacks call unsupported(), so any path that triggers them throws
 * UnsupportedOperationException. Several other events are empty no-ops.
 */
package com.vk.im.ui.components.msg_view.content

import android.view.View
import androidx.annotation.UiThread
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.core.util.KeyboardUtils
import com.vk.im.engine.commands.etc.AttachCancelUploadCmd
import com.vk.im.engine.commands.etc.NotifyContentVisibleViaBgCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.msg_list.tasks.UpdateStickerCmd
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVcCallback
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.providers.audiomsg.PlayerActionSources
import com.vk.im.ui.reporters.MsgActionReporter
import com.vk.im.ui.reporters.ShareType
import com.vk.im.ui.utils.AudioMsgUtils

/**
 * Implementation of [MsgListVcCallback] for the message view content.
 *
 * Callbacks that are not expected to be called here throw [UnsupportedOperationException].
 */
@UiThread
class VcCallbackImpl(
    private val contentComponent: MsgViewContentComponent
) : MsgListVcCallback {
    override fun onScrollIdle(idleLastIndex: Int) {}

    override fun onIdsChanged(ids: IntArrayList) {

    }

    override fun onIdsSelected(ids: IntArrayList) {

    }

    override fun onObjectAction(obj: Any) {
        unsupported()
    }

    override fun onObjectLoad(obj: Any, direction: Direction) {
        unsupported()
    }

    override fun onMsgClick(msg: Msg) {

    }

    override fun onNestedMsgClick(msg: Msg, nestedMsg: NestedMsg) {

    }

    override fun onNestedAttachClick(msg: Msg, nestedMsg: NestedMsg, attach: Attach) {
        contentComponent.callback?.onNestedAttachClick(msg, nestedMsg, attach)
    }

    override fun onNestedAttachLongClick(msg: Msg, nestedMsg: NestedMsg, attach: Attach) {

    }

    override fun onNestedAudioMsgClick(
        msg: Msg,
        nestedMsg: NestedMsg,
        attach: AttachAudioMsg
    ) {

    }

    override fun onMsgLongClick(msg: Msg) {
        unsupported()
    }

    override fun onMsgReply(msg: Msg) {
        unsupported()
    }

    override fun onMsgResend(msg: Msg) {
        unsupported()
    }

    override fun onMsgShare(msg: Msg) {
        // Only user messages flagged shareable are shared; anything else returns early, so the
        // share is reported only after shareMsgs has been called.
        if (msg !is MsgFromUser || !msg.isShareable) return
        contentComponent.imBridgeProvider.bridge.let { bridgeUi ->
            bridgeUi.shareMsgs(
                contentComponent.router,
                bridgeUi.toShareItems(listOf(msg))
            )
        }
        MsgActionReporter.reportShare(ShareType.BUTTON)
    }

    /**
     * The Nothing return type lets expression-bodied overrides such as onTopReached type-check
     * whatever return type the interface declares.
     */
    private fun unsupported(): Nothing = throw UnsupportedOperationException(
        "Expecting this method not to be called"
    )

    override fun onTextClick(text: String, linkType: Int) {
        // Delegates to the interface's default implementation; this class adds no handling of its
        // own.
        super<MsgListVcCallback>.onTextClick(text, linkType)
    }

    override fun onPositionChanged(positionY: Int) {
        // Only the fact that the content moved is forwarded; positionY is not used.
        contentComponent.onContentScrolled()
    }

    override fun cancelUpload(attach: Attach) {
        contentComponent.imEngine.submit(AttachCancelUploadCmd(attach))
    }

    override fun onMsgAction(action: MsgAction, msg: Msg) {
        // Only COPY does anything here, copying through the component; every other action is
        // ignored instead of throwing.
        when (action) {
            MsgAction.COPY -> contentComponent.copyText()

            else -> {
                // no op
            }
        }
    }

    override fun updateSticker(msg: Msg, sticker: Sticker) {
        contentComponent.imEngine.submit(UpdateStickerCmd(msg, sticker, Constants.changerTag()))
    }

    override fun onMsgsVisible(
        visMsgs: Collection<Msg>,
        visInfoMap: Map<Msg, MsgListVc.MsgVisibilityInfo>
    ) {
        // Only the messages are passed on; the per-message details in visInfoMap are not used.
        contentComponent.imEngine
            .submit(NotifyContentVisibleViaBgCmd(msgs = visMsgs))
    }

    override fun hideKeyboard(view: View) {
        KeyboardUtils.hideKeyboard(view)
    }

    override fun onMsgsChanged(msgs: Collection<Msg>, byFailureHandler: Boolean) = unsupported()

    override fun onSendSourceChanged(sendSource: MsgSendSource.Selected) {
        contentComponent.setSendSource(sendSource)
    }

    override fun stopAudio(content: WithUserContent, attach: AttachAudio) {
        // The attach argument is ignored; stop and seek act on whatever track the player currently
        // holds.
        contentComponent.audioPlayer.stop()
    }

    override fun seekAudio(content: WithUserContent, attach: AttachAudio, pos: Float) {
        contentComponent.audioPlayer.seek(pos)
    }

    override fun stopAudioMsg(content: WithUserContent, attach: AttachAudioMsg) {
        // Voice messages use the separate audioMsgPlayer, and every call is tagged with the
        // MSG_VIEW action source.
        contentComponent.audioMsgPlayer.stop(PlayerActionSources.MSG_VIEW)
    }

    override fun seekAudioMsg(content: WithUserContent, attach: AttachAudioMsg, pos: Float) {
        contentComponent.audioMsgPlayer.seek(PlayerActionSources.MSG_VIEW, pos)
    }

    override fun onTopReached() = unsupported()

    override fun onScrollStart() = unsupported()

    override fun onBottomReached() = unsupported()

    override fun onMemberClick(member: Member) {
        contentComponent.callback?.onMemberClick(member)
    }

    /**
     * How many messages to load from the list.
     */
    override fun getLoadCount(direction: Direction): Int = 10

    override fun onListUpdated() {
        super.onListUpdated()
    }

    override fun onRetry() {
        this.unsupported()
    }

    override fun toggleAudio(content: WithUserContent, music: AttachAudio) {
        val audioPlayer = this.contentComponent.audioPlayer
        val playTrack: AudioTrack? = audioPlayer.currentTrack
        // A new playlist is built when nothing is loaded or a different audio id is loaded. For
        // example, if id 5 is loaded and id 5 is tapped, playback toggles. If id 7 is tapped
        // instead, all AttachAudio in the content become the queue, starting at id 7.
        if (playTrack == null || playTrack.audioId != music.id) {
            val allAudios = content.collectAttaches(AttachAudio::class.java, true)
            val tracks = allAudios.map { AudioTrack(it) }
            audioPlayer.play(tracks, AudioTrack(music))
            return
        } else {
            audioPlayer.togglePlayback()
            return
        }
    }

    override fun toggleAudioMsg(content: WithUserContent, rec: AttachAudioMsg) {
        val src = PlayerActionSources.MSG_VIEW
        val audioPlayer = this.contentComponent.audioMsgPlayer
        val playTrack: AudioMsgTrack? = audioPlayer.currentTrack
        // Matching is by localId. With no current track, the left side is null and so does not
        // match rec's id.
        val isCurrentTrack = playTrack?.localId == rec.localId
        if (isCurrentTrack) {
            audioPlayer.togglePlayback(src)
            return
        } else {
            // The queue is replaced with every voice message in the content, each converted with
            // this dialog's id. The list is set before selecting the tapped track and toggling
            // playback through the same source.
            val allVoices = content.collectAttaches(AttachAudioMsg::class.java, true)
            val tracks = allVoices.map { AudioMsgUtils.toTrack(it, this.contentComponent.dialogId) }
            audioPlayer.setTracks(src, tracks)
            audioPlayer.setCurrentTrack(src, AudioMsgUtils.toTrack(rec, this.contentComponent.dialogId))
            audioPlayer.togglePlayback(src)
            return
        }
    }
    override fun onScrollEnd() = unsupported()
}
