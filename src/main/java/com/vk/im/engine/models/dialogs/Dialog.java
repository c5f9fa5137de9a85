package com.vk.im.engine.models.dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A dialog: with a user, a community, or a chat (ids from CHAT_ID_OFFSET on). */
public class Dialog {

    public static final int CHAT_ID_OFFSET = 2000000000;

    private final int id;
    private String title = "";
    private int lastMsgLocalId;
    private int countUnread;
    private final List<Integer> unreadMentions = new ArrayList<>();

    public Dialog(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isChat() {
        return id >= CHAT_ID_OFFSET;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLastMsgLocalId() {
        return lastMsgLocalId;
    }

    public void setLastMsgLocalId(int lastMsgLocalId) {
        this.lastMsgLocalId = lastMsgLocalId;
    }

    public int getCountUnread() {
        return countUnread;
    }

    public void setCountUnread(int countUnread) {
        this.countUnread = countUnread;
    }

    public DialogTheme getTheme() {
        return DialogTheme.getDefault();
    }

    public boolean hasUnread() {
        return countUnread > 0;
    }

    public int getUnreadCount() {
        return countUnread;
    }

    /** The local ids of the unread messages that mention the user, as the engine keeps them. */
    public List<Integer> getUnreadMentions() {
        return unreadMentions;
    }

    private List<Integer> memberIds = new ArrayList<>();
    private boolean notificationsEnabled = true;

    /** A chat's members, as its conversation data or its messages name them. */
    public List<Integer> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(List<Integer> memberIds) {
        this.memberIds = memberIds;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }
}
