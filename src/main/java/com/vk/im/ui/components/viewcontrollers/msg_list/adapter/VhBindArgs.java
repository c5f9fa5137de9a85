/*
 * Holds everything a row holder reads while binding: the row's entry with the entries before and
 * after it, plus state shared by the whole list such as the dialog, selection, swipe flags and
 * callbacks. Fields are public and written directly; those with an initial value are non-null from
 * construction, and the rest stay null, zero or false until set.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import android.util.SparseIntArray;

import com.vk.im.engine.models.ImBgSyncState;
import com.vk.im.engine.models.ImExperimentsProvider;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogTheme;
import com.vk.im.engine.models.messages.MsgIdType;
import com.vk.im.engine.stickers.StickersAnimationLoader;
import com.vk.im.engine.utils.collection.IntCollectionExt;
import com.vk.im.engine.utils.collection.IntSet;
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry;
import com.vk.im.ui.media.audio.AudioTrack;
import com.vk.im.ui.playback.autoplay.VideoAutoPlayer;
import com.vk.im.ui.views.span.OnSpanClickListener;
import com.vk.im.ui.views.span.OnSpanLongPressListener;
import com.vk.im.ui.views.sticker.StickerAnimationState;

/** What a row is bound with: its entry and neighbours, and the list's shared state. */
public class VhBindArgs {
    public AdapterEntry prevEntry;
    /**
     * Must be set before any bind, because VhMsg, VhMsgSys and the part holders dereference it
     * without a null check.
     */
    public AdapterEntry entry;
    public AdapterEntry nextEntry;
    public int readPosition;
    public Dialog dialog;
    public DialogTheme dialogTheme = DialogTheme.getDefault();
    public ImBgSyncState bgSyncState = ImBgSyncState.CONNECTED;
    public Member member = new Member();
    public ProfilesSimpleInfo profilesInfo = new ProfilesSimpleInfo();
    public int unreadCount;
    public boolean hasUnread;
    public long dialogId;
    public ImExperimentsProvider experimentsProvider = ImExperimentsProvider.getDefault();
    /**
     * VhMsg.updateMsg overwrites this with the row's new position before it rebinds.
     */
    public int adapterPosition;
    public boolean hasItemIds;
    /**
     * Local ids of the selected messages; VhMsg marks its row activated when its message's local
     * id is in this set.
     */
    public IntSet itemIds = IntCollectionExt.intSetOf();
    public SparseIntArray uploadProgress = new SparseIntArray();
    public SparseIntArray uploadTotal = new SparseIntArray();
    public AudioTrack audioTrack;
    public AudioMsgInfo audioMsgInfo = new AudioMsgInfo();
    public StickerAnimationState stickerState = StickerAnimationState.PLAY;
    public StickersAnimationLoader stickersLoader;
    public MsgIdType msgIdType;
    public int msgIdValue = -1;
    public OnSpanClickListener spanClickListener;
    public OnSpanLongPressListener spanLongPressListener;
    /**
     * May stay null; the row click handlers check it before each call.
     */
    public MsgListAdapterCallback callback;
    public VideoAutoPlayer videoAutoPlayer;
    /**
     * While true, a tap on a message row is reported as a message click and swiping to reply is
     * off.
     */
    public boolean selectionEnabled;
    public boolean scrollLocked;
    public boolean swipeEnabled = true;

    /** The entry, under the name the service rows read. */
    public AdapterEntry getItem() {
        return entry;
    }

    /** The profiles, under the name the service rows read. */
    public ProfilesSimpleInfo getProfiles() {
        return profilesInfo;
    }
}
