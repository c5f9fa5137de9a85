/*
 * Built empty and filled field by field, or copied from a LiveVideoComment; getName and isFemale
 * read whichever of user and group is set.
 */
package com.vk.dto.live;

import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;
import com.vk.dto.video.LiveVideoComment;

/** One row of the live chat: a comment or an announcement, from a user or a community. */
public class LiveEventModel {
    public int id;
    public int fromId;
    public int targetId;
    public String text;
    public long time;
    public boolean isOwner;
    public CharSequence formattedText;
    public CharSequence formattedName;
    public UserProfile user;
    public Group group;

    public LiveEventModel() {
    }

    /**
     * targetId, isOwner and both formatted texts stay unset here.
     */
    public LiveEventModel(LiveVideoComment comment) {
        id = comment.id;
        fromId = comment.fromId;
        text = comment.text;
        time = comment.time;
        user = comment.user;
        group = comment.group;
    }

    public boolean isFemale() {
        return user != null && user.female;
    }

    public String getName() {
        // A community name wins over a user's; with neither set, the result is an empty string.
        return group != null ? group.name : user != null ? user.fullName : "";
    }
}
