package com.vk.music.common;

import android.os.Bundle;

/** A model that lives with a screen: keeps state across recreation and is released with it. */
public interface ActiveModel {
    void restoreState(Bundle state);

    Bundle saveState();

    void release();

    void stop();

    default void onResume() {
    }
}
