/*
 * Copies generated drawable ids from R.drawable into fields with the same names. Each value is
 * read when the class loads, and removing a drawable from the resources stops this file from
 * compiling. Inside package com.vk.libvideo, the simple name DrawableRes means this class, not
 * androidx.annotation.DrawableRes, unless the latter is imported explicitly.
 */
package com.vk.libvideo;

/** The drawables that the video screens read, under the names their files use. */
public final class DrawableRes {
    public static final int ic_star_10 = R.drawable.ic_star_10;
    public static final int ic_like_24 = R.drawable.ic_like_24;
    public static final int ic_like_outline_24 = R.drawable.ic_like_outline_24;
    public static final int ic_comment_outline_24 = R.drawable.ic_comment_outline_24;
    public static final int ic_share_outline_24 = R.drawable.ic_share_outline_24;
    public static final int ic_check_24 = R.drawable.ic_check_24;
    public static final int ic_add_24 = R.drawable.ic_add_24;
    public static final int user_placeholder = R.drawable.user_placeholder;
    /**
     * VideoUtils.getTitleBadge loads this drawable as the title badge.
     */
    public static final int ic_verified_16 = R.drawable.ic_verified_16;
    public static final int ic_explicit_16 = R.drawable.ic_explicit_16;
    public static final int ic_add_outline_28 = R.drawable.ic_add_outline_28;
    public static final int ic_write_outline_28 = R.drawable.ic_write_outline_28;
    public static final int ic_report_outline_28 = R.drawable.ic_report_outline_28;
    public static final int ic_artist_outline_28 = R.drawable.ic_artist_outline_28;
    public static final int ic_favorite_outline_28 = R.drawable.ic_favorite_outline_28;
    public static final int ic_unfavorite_outline_28 = R.drawable.ic_unfavorite_outline_28;
    public static final int list_add_outline_28 = R.drawable.list_add_outline_28;
    public static final int ic_copy_outline_28 = R.drawable.ic_copy_outline_28;
    public static final int ic_share_outline_28 = R.drawable.ic_share_outline_28;
    public static final int ic_delete_outline_28 = R.drawable.ic_delete_outline_28;
    public static final int ic_attach_outline_28 = R.drawable.ic_attach_outline_28;
}
