package com.vk.im.engine.models.dialogs;

/** A dialog: with a user, a community, or a chat (ids from CHAT_ID_OFFSET on). */
public class Dialog {

    public static final int CHAT_ID_OFFSET = 2000000000;

    private final int id;
    private String title = "";
    private int lastMsgLocalId;
    private int countUnread;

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
}
