package com.vk.bridges;

import android.content.Context;

/** Opens a user's or a community's profile; the app hands in the implementation. */
public interface UsersBridge {

    void openProfile(Context context, int id, boolean fromSearch, Object ref, Object trackCode, Object source);

    /** The bridge as the live chat opens profiles: each handed on to [UsersBridgeProvider]. */
    static UsersBridge instance() {
        return (context, id, fromLive, ref, trackCode, source) -> UsersBridgeProvider.get().openProfile(context, id);
    }

    /** Calls with default arguments: each set bit of [mask] stands for an argument left out. */
    final class DefaultImpls {
        public static void openProfile(UsersBridge bridge, Context context, int id, boolean fromSearch, Object ref,
                                       Object trackCode, Object source, int mask, Object unused) {
            bridge.openProfile(context, id, (mask & 4) == 0 && fromSearch, (mask & 8) == 0 ? ref : null,
                    (mask & 16) == 0 ? trackCode : null, (mask & 32) == 0 ? source : null);
        }

        private DefaultImpls() {}
    }
}
