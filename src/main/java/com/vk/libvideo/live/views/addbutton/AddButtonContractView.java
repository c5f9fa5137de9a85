package com.vk.libvideo.live.views.addbutton;

/** The add/subscribe button as its presenter sees it. */
public interface AddButtonContractView {

    void start();

    void show(String text, boolean isVideo, AddButtonContract.State state);

    void stop();

    AddButtonContract getPresenter();

    void setPresenter(AddButtonContract presenter);

    void setVisible(boolean visible);

    void reset();
}
