/*
 * A RecorderBase that also keeps a context and a live flag, both fixed at construction.
 */
package com.vk.media.recorder;

import android.content.Context;

public class RecorderSurface18 extends RecorderBase {
    protected final Context context;
    protected final boolean live;

    public RecorderSurface18(Context context, boolean live) {
        this.context = context;
        this.live = live;
    }
}
