/*
 * Translates events from the message list view controller into calls on MsgListComponent, mostly
 * passing them straight through. Some events go instead to the component's optional
 * MsgListComponentCallback and are dropped when it is null, and a member click opens a profile
 * through the bridge. Click, long-click, forward and multi-select events share one pattern: ids
 * are resolved against the component's state, nothing happens while the component is locked, and
 * in select mode the event toggles selection instead of doing its normal action. The component is
 * the only state held, and every decision reads its current state at call time.
 */
package com.vk.im.ui.components.msg_list;

import android.content.Context;
import android.view.View;

import com.vk.im.engine.models.Direction;
import com.vk.im.engine.models.History;
import com.vk.im.engine.models.ImageList;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.Sticker;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.messages.MsgSendSource;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.engine.models.messages.WithUserContent;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.engine.utils.collection.IntCollectionExt;
import com.vk.im.ui.bridges.ImUiBridge;
import com.vk.im.ui.components.common.MsgAction;
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc;
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVcCallback;
import com.vk.im.ui.reporters.ShareType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class OnViewControllerCallbackImpl implements MsgListVcCallback {

    private final MsgListComponent component;

    public OnViewControllerCallbackImpl(MsgListComponent component) {
        this.component = component;
    }

    private Context getContext() {
        return component.getContext();
    }

    private ImUiBridge getBridge() {
        return component.getBridge();
    }

    // MsgListVcCallback

    @Override
    public int calculatePreloadCount(Direction dir) {
        History history = component.getState().getHistory();
        // Both sizes come from the load limit and are truncated to int: a limit of 40 gives max 60
        // and min 20, and a limit of 25 gives max 37 and min 12.
        int maxPreload = (int) (component.getConfig().getLoadLimit() * 1.5);
        int minPreload = (int) (component.getConfig().getLoadLimit() * 0.5);
        // Takes the smaller count when history in the requested direction is already cached; for
        // example BEFORE with hasHistoryBeforeCached set returns min, while AFTER with
        // hasHistoryAfterCached unset returns max.
        if ((dir == Direction.BEFORE && history.hasHistoryBeforeCached) || (dir == Direction.AFTER && history.hasHistoryAfterCached)) {
            return minPreload;
        } else {
            return maxPreload;
        }
    }

    @Override
    public void onLoadMore() {
        component.loadMore();
    }

    @Override
    public void onMsgClickById(int msgLocalId) {
        // An id not found in state is ignored; the lock check comes after the lookup, so a locked
        // component drops the click either way.
        Msg msg = component.getState().findMsg(msgLocalId);
        if (msg != null) {
            if (component.isLocked()) {
                // заблокирован
                return;
            }
            boolean selectMode = component.isSelectMode();
            // In select mode a tap toggles: a selected message is unselected without consulting
            // canSelectMsg, and an unselected one is added only if canSelectMsg allows. Outside
            // select mode the tap forwards this single message.
            if (selectMode) {
                if (component.isSelected(msg)) {
                    component.unselectMsg(msg);
                } else if (component.canSelectMsg(msg)) {
                    component.selectMsg(msg);
                }
            } else {
                component.forwardMsgs(CollectionsKt.listOf(msg));
            }
        }
    }

    @Override
    public void onBottomButtonClick(View view) {
        component.onBottomButtonClick();
    }

    @Override
    public void onScrollToMentionClick() {
        component.onScrollToMentionClick();
    }

    @Override
    public void onMsgMarkAsSpam(Msg msg) {
        component.markAsSpam(msg);
    }

    @Override
    public void onMsgMarkAsSpamCancel() {
        component.cancelMarkAsSpam();
    }

    @Override
    public void onImageClick(ImageList imageList, Msg currentMsg, int currentImgIndex) {
        // The callback is optional; with none set, the image click is dropped.
        MsgListComponentCallback callback = component.getCallback();
        if (callback != null) {
            callback.onImageClick(imageList, currentMsg, currentImgIndex);
        }
    }

    @Override
    public void onMemberClick(Member member) {
        getBridge().getUsersBridge().openProfile(getContext(), member.getMemberId(), false, null, null, null);
    }

    @Override
    public void onAttachClick(Attach attach) {
        component.openAttach(attach);
    }

    @Override
    public void onMsgLongClick(Msg msg) {
        component.onMsgLongClick(msg);
    }

    @Override
    public void onStickerClick(Msg msg, Sticker sticker) {
        component.onStickerClick(msg, sticker);
    }

    @Override
    public void onNestedMsgClick(Msg msg, NestedMsg nestedMsg) {
        component.onNestedMsgClick(msg, nestedMsg);
    }

    @Override
    public void onNestedAttachClick(Msg msg, NestedMsg nestedMsg, Attach attach) {
        // Unlike onMsgClickById there is no lookup by id: the passed msg is used directly, with
        // the same lock guard and select-mode toggle.
        if (component.isLocked()) {
            // заблокирован
            return;
        }
        boolean selectMode = component.isSelectMode();
        if (selectMode) {
            if (component.isSelected(msg)) {
                component.unselectMsg(msg);
            } else if (component.canSelectMsg(msg)) {
                component.selectMsg(msg);
            }
        } else {
            // With no nested message the attach belongs to msg itself, which is then cast to
            // WithUserContent, so msg must implement it at runtime.
            component.onNestedAttachClick(msg, nestedMsg == null ? (WithUserContent) msg : nestedMsg, attach);
        }
    }

    @Override
    public void onNestedAudioMsgClick(Msg msg, NestedMsg nestedMsg, AttachAudioMsg attach) {
        // Only the attach reaches the component; nestedMsg is not used.
        component.onNestedAudioMsgClick(msg, attach);
    }

    @Override
    public void onMsgSendSource(MsgSendSource.Source source) {
        MsgListComponentCallback callback = component.getCallback();
        if (callback != null) {
            callback.onMsgSendSource(source);
        }
    }

    @Override
    public void onAudioPlay(WithUserContent msg, AttachAudio attach) {
        // The message and attach arguments are not used by this and the other audio handlers; the
        // component receives only the event or the progress value.
        component.onAudioPlay();
    }

    @Override
    public void onAudioProgress(WithUserContent msg, AttachAudio attach, float progress) {
        component.onAudioProgress(progress);
    }

    @Override
    public void onAudioMsgPlay(WithUserContent msg, AttachAudioMsg attach) {
        component.onAudioMsgPlay();
    }

    @Override
    public void toggleAudioMsg(WithUserContent content, AttachAudioMsg attach) {
        component.toggleAudioMsg(content, attach);
    }

    @Override
    public void onAudioMsgProgress(WithUserContent msg, AttachAudioMsg attach, float progress) {
        component.onAudioMsgProgress(progress);
    }

    @Override
    public void onMsgsSelected(IntArrayList msgLocalIds) {
        List<Msg> msgs = component.getState().findMsgs(msgLocalIds);
        // If none of the ids resolve to messages nothing happens, and this check runs before the
        // lock check.
        if (msgs.isEmpty()) {
            return; // No msg to select
        }
        if (component.isLocked()) {
            // заблокирован
            return;
        }
        //noinspection SimplifiableIfStatement
        if (component.isSelectMode()) {
            // если выделили уже выделенное
            if (component.areAllSelected(msgs)) {
                // The toggle is all-or-nothing: only when every message is already selected are
                // they all unselected, while a mix of selected and unselected messages is selected
                // as a whole if canSelectMsgs allows.
                component.unselectMsgs(msgs);
            } else if (component.canSelectMsgs(msgs)) {
                component.selectMsgs(msgs);
            }
        } else if (component.canSelectMsgs(msgs)) {
            // включаемся в MODE_SELECT
            component.selectMsgs(msgs);
        }
    }

    @Override
    public void onMsgAction(MsgAction action, Msg msg) {
        // REPLY, FORWARD, COPY and RETRY act by local id, and FORWARD goes through shareMsg tagged
        // as a message action; any action without a case is ignored.
        switch (action) {
            case REPLY: {
                component.replyToMsg(msg.getLocalId());
                break;
            }
            case FORWARD: {
                component.shareMsg(msg.getLocalId(), ShareType.MSG_ACTION);
                break;
            }
            case COPY: {
                component.copyMsg(msg.getLocalId());
                break;
            }
            case RETRY: {
                component.retryMsg(msg.getLocalId());
                break;
            }
            case EDIT: {
                // EDIT assumes the message is a MsgFromUser; the edit starts on the component
                // before the callback is told about it.
                component.startEdit((MsgFromUser) msg);
                MsgListComponentCallback callback = component.getCallback();
                if (callback != null) {
                    callback.onMsgEdit((MsgFromUser) msg);
                }
                break;
            }
        }
    }

    @Override
    public void onObjectSelected(Object obj) {
        component.onObjectSelected(obj);
    }

    @Override
    public void onObjectScroll(Object obj, Direction direction) {
        component.onObjectScroll(obj, direction);
    }

    @Override
    public void onTextClick(String url, int startPos) {
        MsgListComponentCallback callback = component.getCallback();
        if (callback != null) {
            callback.onTextClick(url, startPos);
        }
    }

    @Override
    public void onMsgsLoaded(Collection<? extends Msg> msgs, Map<Msg, MsgListVc.MsgVisibilityInfo> visibilityChanges) {
        component.onMsgsLoaded(msgs, visibilityChanges);
    }

    @Override
    public void onMsgsDeleted(Collection<? extends Msg> msgs, boolean forAll) {
        // Local ids are gathered into a boxed list first, then converted to the IntArrayList that
        // deleteMsgs takes.
        Collection<Integer> msgLocalIds = new ArrayList<>(msgs.size());
        for (Msg msg : msgs) {
            msgLocalIds.add(msg.getLocalId());
        }
        IntArrayList ids = IntCollectionExt.toIntArrayList(msgLocalIds);
        component.deleteMsgs(ids, forAll);
        // The whole-dialog check runs after the deletion request, on the same messages; when they
        // make up the entire dialog the component is told the dialog was erased, with the same
        // forAll flag.
        if (component.isWholeDialog(msgs)) {
            component.onDialogErased(forAll);
        }
    }

    @Override
    public void onEmptyStateClick() {
        component.onEmptyStateClick();
    }

    @Override
    public void onMsgSelectedOnly(int msgLocalId) {
        // Same flow as onMsgClickById except outside select mode, where the message is selected if
        // allowed, which starts select mode, instead of being forwarded.
        Msg msg = component.getState().findMsg(msgLocalId);
        if (msg != null) {
            // включаемся в MODE_SELECT
            if (component.isLocked()) {
                // заблокирован
                return;
            }
            @SuppressWarnings("SimplifiableIfStatement")
            boolean selectMode = component.isSelectMode();
            if (selectMode) {
                // если выделили уже выделенное
                if (component.isSelected(msg)) {
                    component.unselectMsg(msg);
                } else if (component.canSelectMsg(msg)) {
                    component.selectMsg(msg);
                }
            } else if (component.canSelectMsg(msg)) {
                component.selectMsg(msg);
            }
        }
    }

    @Override
    public void onMsgReplyClick(Msg msg) {
        component.onMsgReplyClick();
    }

    @Override
    public void onNestedAttachLongClick(Msg msg, NestedMsg nestedMsg, Attach attach) {
        // A long press on a nested attach selects the owning message through the same path as a
        // plain selection.
        onMsgSelectedOnly(msg.getLocalId());
    }

    @Override
    public void onAudioSelected(WithUserContent msg, AttachAudio attach) {
        component.onAudioSelected(msg, attach);
    }

    @Override
    public void onAudioMsgSelected(WithUserContent msg, AttachAudioMsg attach) {
        component.onAudioMsgSelected(msg, attach);
    }

    @Override
    public void onMsgsForward(IntArrayList msgLocalIds) {
        // Keeps the same empty and lock guards as onMsgsSelected, and in select mode it only
        // toggles selection the same way.
        List<Msg> msgs = component.getState().findMsgs(msgLocalIds);
        if (msgs.isEmpty()) {
            return; // No msg to forward
        }
        if (component.isLocked()) {
            // заблокирован
            return;
        }
        boolean selectMode = component.isSelectMode();
        //noinspection Duplicates
        if (selectMode) {
            // если выделили уже выделенное
            if (component.areAllSelected(msgs)) {
                component.unselectMsgs(msgs);
            } else if (component.canSelectMsgs(msgs)) {
                // остаёмся в MODE_SELECT
                component.selectMsgs(msgs);
            }
        } else {
            // In embedded mode nothing is forwarded; the component gets the number of requested
            // ids, which can exceed the number of messages found in state.
            if (getBridge().isEmbedded()) {
                component.onEmbeddedForward(msgLocalIds.size());
                return;
            }
            // включаемся в MODE_FORWARD
            component.forwardMsgs(msgs);
        }
    }

    @Override
    public void onScrollTop() {
        component.onScrollTop();
    }

    @Override
    public void onMsgForward(Msg msg) {
        // включаемся в MODE_FORWARD
        component.forwardMsg(msg);
    }

    @Override
    public void onNewMsgsClick() {
        component.onNewMsgsClick();
    }

    @Override
    public void onMsgSelect(Msg msg) {
        // The component takes the local id, not the message.
        component.onMsgSelect(msg.getLocalId());
    }

    @Override
    public void onLoadPrevious() {
        component.onLoadPrevious();
    }

    @Override
    public void onMsgReplyButtonClick(Msg msg) {
        // The reply button shares the message tagged as BUTTON, while FORWARD in onMsgAction uses
        // MSG_ACTION.
        component.shareMsg(msg.getLocalId(), ShareType.BUTTON);
    }

    @Override
    public void onScrollEnd() {
        component.onScrollEnd();
    }
}
