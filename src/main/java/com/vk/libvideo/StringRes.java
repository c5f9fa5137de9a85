/*
 * Copies generated string ids from R.string into fields with the same names, so each can be found
 * under either name. Each value is read when the class loads and is an id, not the text. Callers
 * still resolve it through getString or similar, which picks the device's language. Removing or
 * renaming a string in the resources stops this file from compiling.
 */
package com.vk.libvideo;

/** The strings that the video screens and the live chat read, under the names their files use. */
public final class StringRes {
    public static final int live_your_balance = R.string.live_your_balance;
    public static final int video_accessibility_add_video = R.string.video_accessibility_add_video;
    public static final int video_accessibility_delete_video = R.string.video_accessibility_delete_video;
    public static final int error = R.string.error;
    /**
     * The live_announce entries come in female and male forms, and each form is its own separate
     * id.
     */
    public static final int live_announce_friend_enter_female1 = R.string.live_announce_friend_enter_female1;
    public static final int live_announce_friend_enter_female2 = R.string.live_announce_friend_enter_female2;
    public static final int live_announce_friend_enter_male1 = R.string.live_announce_friend_enter_male1;
    public static final int live_announce_friend_enter_male2 = R.string.live_announce_friend_enter_male2;
    public static final int live_announce_shared_female = R.string.live_announce_shared_female;
    public static final int live_announce_shared_male = R.string.live_announce_shared_male;
    public static final int live_announce_subscribed_group_female = R.string.live_announce_subscribed_group_female;
    public static final int live_announce_subscribed_group_male = R.string.live_announce_subscribed_group_male;
    public static final int live_announce_subscribed_user_female = R.string.live_announce_subscribed_user_female;
    public static final int live_announce_subscribed_user_male = R.string.live_announce_subscribed_user_male;
    /**
     * The live_comment entries are separate ids, one for each outcome their names give.
     */
    public static final int live_comment_copied = R.string.live_comment_copied;
    public static final int live_comment_deleted = R.string.live_comment_deleted;
    public static final int live_comment_group_added = R.string.live_comment_group_added;
    public static final int live_comment_group_removed = R.string.live_comment_group_removed;
    public static final int live_comment_like_ok = R.string.live_comment_like_ok;
    public static final int live_comment_some_error = R.string.live_comment_some_error;
    public static final int live_comment_unlike_ok = R.string.live_comment_unlike_ok;
    public static final int live_comment_user_added = R.string.live_comment_user_added;
    public static final int live_comment_user_banned = R.string.live_comment_user_banned;
    public static final int live_comment_user_removed = R.string.live_comment_user_removed;
    public static final int live_comment_user_unbanned = R.string.live_comment_user_unbanned;
}
