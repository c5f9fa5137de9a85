package com.vk.bridges;

import android.content.Context;

/** Opens a user's or a community's profile; the app hands in the implementation. */
public interface UsersBridge {

    void openProfile(Context context, int id, boolean fromSearch, Object ref, Object trackCode, Object source);

    /** The bridge as the live chat opens profiles: each handed on to [UsersBridgeProvider]. */
    static UsersBridge instance() {
        return (context, id, fromLive, ref, trackCode, source) -> UsersBridgeProvider.get().openProfile(context, id);
    }
}
