/*
 * Every method has a default body, so a host overrides only what it handles. Most defaults do
 * nothing, but seven forward to another method here. Overriding the last name in such a chain
 * catches calls made under the earlier names, while overriding an earlier name cuts the chain at
 * that point. A host that overrides none of the three paging count methods gets a count of zero.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list;

import android.view.View;

import com.vk.im.engine.models.Direction;
import com.vk.im.engine.models.ImageList;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.Sticker;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgSendSource;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.engine.models.messages.WithUserContent;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.ui.components.common.MsgAction;

import java.util.Collection;
import java.util.Map;

/**
 * What a message list tells its host. Each host takes the calls it serves; where the list and a host
 * name one call differently, the list's name hands on to the host's.
 */
public interface MsgListVcCallback {

    // Paging

    default int getPreloadCount(Direction direction) { return calculatePreloadCount(direction); }

    /**
     * Overriding this method rather than getLoadCount lets the preload count differ from the load
     * count. getPreloadCount still reaches it unless getPreloadCount is overridden too.
     */
    default int calculatePreloadCount(Direction direction) { return getLoadCount(direction); }

    /**
     * With no overrides, getPreloadCount for any direction passes through calculatePreloadCount to
     * here and returns 0.
     */
    default int getLoadCount(Direction direction) { return 0; }

    /**
     * The cause reaches onObjectLoad unchanged, as its obj argument.
     */
    default void onLoadHistory(Object cause, Direction direction) { onObjectLoad(cause, direction); }

    default void onObjectLoad(Object obj, Direction direction) {}

    default void onLoadMore() {}

    default void onLoadPrevious() {}

    default void onTopReached() {}

    default void onBottomReached() {}

    // Scrolling and visibility

    default void onLastVisibleMsg(Msg msg) {}

    /**
     * The messages and visibility map pass on as given. onMsgsLoaded takes a wider element type,
     * so overriding only that method receives both calls.
     */
    default void onMsgsVisible(Collection<Msg> msgs, Map<Msg, MsgListVc.MsgVisibilityInfo> visibility) { onMsgsLoaded(msgs, visibility); }

    default void onMsgsLoaded(Collection<? extends Msg> msgs, Map<Msg, MsgListVc.MsgVisibilityInfo> visibility) {}

    default void onMsgsChanged(Collection<Msg> msgs, boolean byFailureHandler) {}

    /**
     * The source string is dropped, and onBottomButtonClick receives a null view, so an override
     * of it must accept null.
     */
    default void onScrollToBottomClick(String source) { onBottomButtonClick(null); }

    default void onScrollToMentionClick() {}

    default void onScrollTop() {}

    default void onScrollStart() {}

    default void onScrollEnd() {}

    default void onScrollIdle(int idleLastIndex) {}

    default void onPositionChanged(int positionY) {}

    default void onHideKeyboard(View view) { hideKeyboard(view); }

    default void hideKeyboard(View view) {}

    default void onListUpdated() {}

    default void onNewMsgsClick() {}

    default void onEmptyStateClick() {}

    default void onBottomButtonClick(View view) {}

    // Taps on messages and their parts

    default void onMsgClick(Msg msg) {}

    /**
     * This carries only the local id. It never reaches onMsgClick, so a host that overrides
     * onMsgClick alone gets nothing from row taps sent here.
     */
    default void onMsgClickById(int msgLocalId) {}

    default void onMsgLongClick(Msg msg) {}

    default void onMemberClick(Member member) {}

    default void onTextClick(String text, int linkType) {}

    default void onImageClick(ImageList imageList, Msg msg, int imageIndex) {}

    default void onAttachClick(Attach attach) {}

    default void onStickerClick(Msg msg, Sticker sticker) {}

    default void updateSticker(Msg msg, Sticker sticker) {}

    default void onNestedMsgClick(Msg msg, NestedMsg nestedMsg) {}

    default void onNestedAttachClick(Msg msg, NestedMsg nestedMsg, Attach attach) {}

    default void onNestedAttachLongClick(Msg msg, NestedMsg nestedMsg, Attach attach) {}

    default void onNestedAudioMsgClick(Msg msg, NestedMsg nestedMsg, AttachAudioMsg attach) {}

    default void onObjectSelected(Object obj) {}

    default void onObjectAction(Object obj) {}

    default void onObjectScroll(Object obj, Direction direction) {}

    default void cancelUpload(Attach attach) {}

    default void onRetry() {}

    // Selection and send source

    default void onMsgsSelected(IntArrayList msgLocalIds) {}

    default void onIdsSelected(IntArrayList ids) {}

    default void onIdsChanged(IntArrayList ids) {}

    default void onMsgSelectedOnly(int msgLocalId) {}

    default void onMsgSelect(Msg msg) {}

    default void onMsgSendSource(MsgSendSource.Source source) {}

    default void onSendSourceChanged(MsgSendSource.Selected source) {}

    // Actions

    default void onMsgAction(MsgAction action, Msg msg) {}

    default void onMsgReply(Msg msg) {}

    default void onMsgReplyClick(Msg msg) {}

    default void onMsgReplyButtonClick(Msg msg) {}

    default void onMsgResend(Msg msg) {}

    default void onMsgShare(Msg msg) {}

    default void onMsgForward(Msg msg) {}

    default void onMsgsForward(IntArrayList msgLocalIds) {}

    /**
     * The same messages and the same forAll flag go on to onMsgsDeleted.
     */
    default void onMsgsDelete(Collection<Msg> msgs, boolean forAll) { onMsgsDeleted(msgs, forAll); }

    default void onMsgsDeleted(Collection<? extends Msg> msgs, boolean forAll) {}

    /**
     * Each cancel call stands alone; none of them undoes anything by default.
     */
    default void onMsgDeleteCancel() {}

    default void onMsgMarkAsSpam(Msg msg) {}

    default void onMsgMarkAsSpamCancel() {}

    default void onMsgPin(Msg msg) {}

    default void onMsgUnpin(Msg msg) {}

    default void onMsgPinCancel() {}

    default void onMsgUnpinCancel() {}

    // Audio

    default void onAudioPlay(WithUserContent msg, AttachAudio attach) {}

    default void onAudioProgress(WithUserContent msg, AttachAudio attach, float progress) {}

    default void onAudioSelected(WithUserContent msg, AttachAudio attach) {}

    default void toggleAudio(WithUserContent content, AttachAudio attach) {}

    default void stopAudio(WithUserContent content, AttachAudio attach) {}

    default void seekAudio(WithUserContent content, AttachAudio attach, float position) {}

    default void onAudioMsgPlay(WithUserContent msg, AttachAudioMsg attach) {}

    default void onAudioMsgProgress(WithUserContent msg, AttachAudioMsg attach, float progress) {}

    default void onAudioMsgSelected(WithUserContent msg, AttachAudioMsg attach) {}

    /**
     * Toggle, stop and seek have no default link to the play, progress or selected calls. A host
     * that overrides nothing here leaves these taps without effect.
     */
    default void toggleAudioMsg(WithUserContent content, AttachAudioMsg attach) {}

    default void stopAudioMsg(WithUserContent content, AttachAudioMsg attach) {}

    /**
     * The message view passes seek-bar progress divided by the bar's max, so 25 of 100 arrives as
     * 0.25.
     */
    default void seekAudioMsg(WithUserContent content, AttachAudioMsg attach, float position) {}
}
