/*
 * Copies generated view ids from R.id into fields with the same names, so video screen code can
 * refer to them through this class. Each value is read when the class loads. It is the same
 * integer that findViewById looks up in the inflated layouts, so comparing a view's id with either
 * gives the same result. If a name is removed or renamed in the resources, this file stops
 * compiling, which shows every place to update.
 */
package com.vk.libvideo;

/** The view and action ids that the video screens read, under the names their files use. */
public final class ActionIds {
    public static final int liveGiftsBalance = R.id.liveGiftsBalance;
    public static final int liveGiftsHolder = R.id.liveGiftsHolder;
    public static final int liveGiftsProgress = R.id.liveGiftsProgress;
    public static final int liveGiftsRecycle = R.id.liveGiftsRecycle;
    public static final int liveGiftsSendButt = R.id.liveGiftsSendButt;
    public static final int liveGiftsSendTextCancel = R.id.liveGiftsSendTextCancel;
    public static final int liveGiftsSendTextSend = R.id.liveGiftsSendTextSend;
    public static final int subtitle = R.id.subtitle;
    public static final int comments = R.id.comments;
    public static final int add_video = R.id.add_video;
    public static final int shares = R.id.shares;
    public static final int title = R.id.title;
    public static final int likes = R.id.likes;
    public static final int tv_likes = R.id.tv_likes;
    public static final int iv_likes = R.id.iv_likes;
    public static final int user_profile_stub = R.id.user_profile_stub;
    public static final int user_photo = R.id.user_photo;
    public static final int share_btn = R.id.share_btn;
    public static final int add = R.id.add;
    public static final int edit = R.id.edit;
    public static final int video_report = R.id.video_report;
    public static final int video_go_to_artist = R.id.video_go_to_artist;
    public static final int fave = R.id.fave;
    public static final int video_album_add = R.id.video_album_add;
    public static final int video_copy_link = R.id.video_copy_link;
    public static final int share = R.id.share;
    public static final int remove_from_album = R.id.remove_from_album;
    public static final int remove = R.id.remove;
    public static final int remove_from_community = R.id.remove_from_community;
    public static final int attach_link = R.id.attach_link;
}
