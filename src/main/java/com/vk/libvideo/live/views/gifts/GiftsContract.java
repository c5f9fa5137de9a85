package com.vk.libvideo.live.views.gifts;

/** The presenter of the gifts panel of the live screen. */
public interface GiftsContract {

    void sendSelectedGift();

    void loadGifts();

    void onOpen();

    Host getHost();

    void onDestroy();

    void onResume();

    void onPause();

    /** The live screen around the panel. */
    interface Host {

        void onGiftsShow();
    }
}
