/*
 * Holds the fields that every message kind shares and fixes the order in which they go into and
 * out of a stream. Subclass copy constructors call copyMsgFrom. Subclasses extend readFrom and
 * writeTo by calling super first, so the base fields come before their own. deserialize and
 * serializeTo are final and only forward to those hooks. equals, hashCode and toString cover the
 * base fields.
 */
package com.vk.im.engine.models.messages;

import com.vk.core.serialize.Serializer;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MemberType;

/** Base of the messages: ids, dialog, time, sender and state. */
public abstract class Msg implements Serializer.StreamParcelable {

    /**
     * localId and vkId are separate ids for the same message; MsgIdType picks which one names it.
     */
    protected int localId;
    protected int vkId;
    protected int dialogId;
    protected long time;
    /**
     * Starts as an empty Member rather than null, because isFrom, equals and hashCode call into
     * it.
     */
    protected Member from = new Member();
    protected boolean isIncoming;
    protected boolean isImportant;
    protected boolean isHidden;
    protected boolean isExpired;
    /**
     * Defaults to DONE, the only constant that MsgSyncState has.
     */
    protected MsgSyncState syncState = MsgSyncState.DONE;

    public Msg() {
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getVkId() {
        return vkId;
    }

    public void setVkId(int vkId) {
        this.vkId = vkId;
    }

    /** The message's id on the server. */
    public int getMsgId() {
        // Gives the same value as getVkId.
        return vkId;
    }

    public int getDialogId() {
        return dialogId;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Member getFrom() {
        return from;
    }

    public void setFrom(Member from) {
        this.from = from;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public void setIncoming(boolean incoming) {
        isIncoming = incoming;
    }

    public boolean isImportant() {
        return isImportant;
    }

    public void setImportant(boolean important) {
        isImportant = important;
    }

    public boolean isHidden() {
        return isHidden;
    }

    /** Whether the message's content has expired (disappearing messages). */
    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    /** Whether the message may go to another app: it has reached the server and its content has not expired. */
    public boolean isShareable() {
        // For example, vkId 0 with isExpired false gives false, and vkId 15 with isExpired true
        // also gives false.
        return vkId > 0 && !isExpired;
    }

    public MsgSyncState getSyncState() {
        return syncState;
    }

    public boolean isFrom(MemberType type, int id) {
        return from.isSame(type, id);
    }

    /**
     * Copies every base field. The Member in from is shared by reference, not duplicated, so both
     * messages point at the same object.
     */
    public void copyMsgFrom(Msg other) {
        localId = other.localId;
        vkId = other.vkId;
        dialogId = other.dialogId;
        time = other.time;
        from = other.from;
        isIncoming = other.isIncoming;
        isImportant = other.isImportant;
        isHidden = other.isHidden;
        isExpired = other.isExpired;
        syncState = other.syncState;
    }

    /**
     * Subclasses implement this through their copy constructors, which call copyMsgFrom.
     */
    public abstract Msg copy();

    /**
     * CREATORs call this on a fresh instance, which fills its fields through readFrom.
     */
    public final void deserialize(Serializer s) {
        readFrom(s);
    }

    @Override
    public final void serializeTo(Serializer s) {
        writeTo(s);
    }

    /**
     * Must read fields in exactly the order writeTo writes them, because the stream carries no
     * field names.
     */
    protected void readFrom(Serializer s) {
        localId = s.readInt();
        vkId = s.readInt();
        dialogId = s.readInt();
        time = s.readLong();
        from = s.readStreamParcelable(Member.class.getClassLoader());
        isIncoming = s.readBoolean();
        isImportant = s.readBoolean();
        isHidden = s.readBoolean();
        isExpired = s.readBoolean();
        // The stored ordinal indexes into values(), so an ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        syncState = MsgSyncState.values()[s.readInt()];
    }

    /**
     * Subclasses call this first and then append their own fields.
     */
    protected void writeTo(Serializer s) {
        s.writeInt(localId);
        s.writeInt(vkId);
        s.writeInt(dialogId);
        s.writeLong(time);
        s.writeStreamParcelable(from);
        s.writeBoolean(isIncoming);
        s.writeBoolean(isImportant);
        s.writeBoolean(isHidden);
        s.writeBoolean(isExpired);
        // Stored as an ordinal, so adding or reordering MsgSyncState constants changes what stored
        // values mean.
        s.writeInt(syncState.ordinal());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Msg)) return false;
        Msg other = (Msg) o;
        // Compares base fields only; subclasses with more fields, such as MsgChatCreate, add their
        // own check on top of this.
        return localId == other.localId && vkId == other.vkId && dialogId == other.dialogId && time == other.time
                && from.equals(other.from) && isIncoming == other.isIncoming && isImportant == other.isImportant
                && isHidden == other.isHidden && isExpired == other.isExpired && syncState == other.syncState;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals with the factor 31, so equal messages hash alike;
        // Long.hashCode folds the 64-bit time into an int.
        int result = localId;
        result = 31 * result + vkId;
        result = 31 * result + dialogId;
        result = 31 * result + Long.hashCode(time);
        result = 31 * result + from.hashCode();
        result = 31 * result + (isIncoming ? 1 : 0);
        result = 31 * result + (isImportant ? 1 : 0);
        result = 31 * result + (isHidden ? 1 : 0);
        result = 31 * result + (isExpired ? 1 : 0);
        return 31 * result + syncState.hashCode();
    }

    @Override
    public String toString() {
        return "Msg(localId=" + localId + ", vkId=" + vkId + ", dialogId=" + dialogId + ", time=" + time
                + ", from=" + from + ", isIncoming=" + isIncoming + ", isImportant=" + isImportant
                + ", isHidden=" + isHidden + ", isExpired=" + isExpired + ", syncState=" + syncState + ")";
    }
}
