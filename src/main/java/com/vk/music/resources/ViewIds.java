/*
 * Exposes seven generated R.id values as static constants of one final class, so other code can
 * reference these view ids through a single place.
 */
package com.vk.music.resources;

import com.vk.music.R;

// View ids of the player's notification layouts.
public final class ViewIds {
    public static final int title = R.id.title;
    public static final int content = R.id.content;
    public static final int cover = R.id.cover;
    public static final int playpause = R.id.playpause;
    public static final int next = R.id.next;
    public static final int prev = R.id.prev;
    public static final int stop = R.id.stop;
}
