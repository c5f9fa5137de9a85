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
}
