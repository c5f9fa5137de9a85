/*
 * Wraps one MsgPartHolderBase, whose view is added to the row's content container once, in the
 * constructor. Each bind records the row's message, binds the part, then places the bubble and
 * marks selection; unbind clears the bound flag and unbinds the part. The click handlers are set
 * once and read msg and bindArgs at tap time, and updateMsg puts a new message into the last args
 * and rebinds in place.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vk.core.util.Screen;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.SwipeToReplyItemTouchCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs;

/**
 * A row that shows one part of a message in its bubble: incoming on the left, outgoing on the right,
 * marked while selected. A tap in selection mode and a long tap go to the list; a left swipe replies.
 */
public class VhMsg extends VhBase implements SwipeToReplyItemTouchCallback.SwipeableHolder {

    private final MsgPartHolderBase<?> partHolder;
    private final ViewGroup content;
    private Msg msg;
    private boolean bound;

    public VhMsg(View view, MsgPartHolderBase<?> partHolder) {
        super(view);
        this.partHolder = partHolder;
        this.content = view.findViewById(R.id.vkim_msg_content);
        content.addView(partHolder.createView(LayoutInflater.from(view.getContext()), content));
        view.setOnLongClickListener(v -> {
            // Returning false leaves the long tap unhandled when the row has no message or there
            // is no callback.
            if (msg == null || bindArgs.callback == null) return false;
            bindArgs.callback.onMsgLongClick(msg);
            return true;
        });
        view.setOnClickListener(v -> {
            // Outside selection mode, a plain tap does nothing here.
            if (msg != null && bindArgs.selectionEnabled && bindArgs.callback != null) bindArgs.callback.onMsgClick(msg);
        });
    }

    public static VhMsg newInstance(LayoutInflater inflater, ViewGroup parent, MsgPartHolderBase<?> partHolder) {
        return new VhMsg(inflater.inflate(R.layout.vkim_msg_list_item_msg_from_user, parent, false), partHolder);
    }

    @Override
    public void bind(VhBindArgs args) {
        super.bind(args);
        msg = args.entry.getMsg();
        bound = true;
        partHolder.bind(args);
        // A row without a message is laid out as incoming.
        boolean incoming = msg == null || msg.isIncoming();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.gravity = incoming ? Gravity.START : Gravity.END;
        // The indent grows by 12 dp per nesting level, so level 2 gives 24 dp.
        lp.leftMargin = args.entry.getNestedLevel() * Screen.dp(12);
        itemView.setActivated(msg != null && args.itemIds.contains(msg.getLocalId()));
        // Needed because the layout params were changed in place, and that alone doesn't lay the
        // view out again.
        content.requestLayout();
    }

    @Override
    public void unbind() {
        bound = false;
        partHolder.unbind();
    }

    public Msg getMsg() {
        return msg;
    }

    public boolean isBound() {
        return bound;
    }

    /** Shows the new state of the message that this row shows. */
    public void updateMsg(Msg msg, int position) {
        bindArgs.adapterPosition = position;
        // Replaces the message on the entry held by the last args, so the bind below reads the new
        // message.
        bindArgs.entry.setParentMsg(msg);
        bind(bindArgs);
    }

    @Override
    public View findView(int msgLocalId) {
        return msg != null && msg.getLocalId() == msgLocalId ? itemView : null;
    }

    @Override
    public View getContentView() {
        return content;
    }

    @Override
    public boolean isSwipeable() {
        return msg != null && bindArgs.swipeEnabled && !bindArgs.selectionEnabled;
    }
}
