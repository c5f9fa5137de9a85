/*
 * Lists the calls the gifts presenter makes on its panel: the grid's adapter, the balance,
 * progress and hidden state, the send button's selected look, and the panel's lifecycle.
 */
package com.vk.libvideo.live.views.gifts;

/** The gifts panel as its presenter sees it. */
public interface GiftsContractView {

    void setAdapter(GiftsRecyclerAdapter adapter);

    void setButtonSelectedState(boolean selected);

    void setPresenter(GiftsContract presenter);

    GiftsContract getPresenter();

    void setBalance(int balance);

    void setProgress(boolean isProgress);

    void setHidden(boolean hidden);

    void toggle();

    void onDestroy();

    void nudgeList();

    void onResume();

    void onPause();

    int[] getVisibleRange();
}
