/*
 * Pairs a member kind with an id and writes the pair to a Serializer stream as two ints, the
 * kind's ordinal and then the id. CREATOR reads them back in the same order. Two members are equal
 * only when both kind and id match, and hashCode uses the same two fields.
 */
package com.vk.im.engine.models;

import com.vk.core.serialize.Serializer;

/** Who a message is from or about: a user or a community, by its id. */
public final class Member implements Serializer.StreamParcelable {

    public static final Serializer.Creator<Member> CREATOR = new Serializer.Creator<Member>() {
        @Override
        public Member createFromSerializer(Serializer serializer) {
            // The ordinal maps back through MemberType.values(), so reordering the enum constants
            // would change the kind of every member already written. Java evaluates arguments left
            // to right, so the kind is read before the id, as serializeTo wrote them.
            return new Member(MemberType.values()[serializer.readInt()], serializer.readInt());
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    private final MemberType type;
    private final int id;

    public Member() {
        this(MemberType.UNKNOWN, 0);
    }

    public Member(MemberType type, int id) {
        this.type = type;
        this.id = id;
    }

    public MemberType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getMemberId() {
        return id;
    }

    public boolean isSame(MemberType type, int id) {
        return this.type == type && this.id == id;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(type.ordinal());
        s.writeInt(id);
    }

    @Override
    public boolean equals(Object o) {
        // Compares with isSame, so a USER and a GROUP that share an id are different members.
        return o instanceof Member && ((Member) o).isSame(type, id);
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + id;
    }

    @Override
    public String toString() {
        return "Member(" + type + ", " + id + ")";
    }
}
