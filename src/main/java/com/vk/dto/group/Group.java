/*
 * Id and name come from the constructor; verified and isMember start false.
 */
package com.vk.dto.group;

/** A community. */
public class Group {
    public int id;
    public String name;
    public boolean verified;
    public boolean isMember;

    public Group(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
