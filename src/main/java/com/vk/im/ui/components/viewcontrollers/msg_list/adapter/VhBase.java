package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.im.engine.models.Profile;
import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.ui.media.audio.AudioTrack;
import com.vk.im.ui.views.sticker.StickerAnimationState;

/** A row of the message list: bound with the adapter's arguments, then told of each change that may touch it. */
public abstract class VhBase extends RecyclerView.ViewHolder {

    public VhBindArgs bindArgs = new VhBindArgs();

    public VhBase(View itemView) {
        super(itemView);
    }

    public void bind(VhBindArgs args) {
        bindArgs = args;
    }

    public void unbind() {
    }

    /** The view that shows the message [msgLocalId] in this row, if it does. */
    public View findView(int msgLocalId) {
        return null;
    }

    public void updateStickerState(StickerAnimationState state) {
    }

    public void refresh(int msgLocalId) {
    }

    public void refreshCounts(int msgLocalId, int progress, int total) {
    }

    public void refreshState(int msgLocalId) {
    }

    public void updateAudioMsgInfo(AudioMsgInfo info) {
    }

    public void updateAudioTrack(AudioTrack track) {
    }

    public void onUserUpdated(ProfilesSimpleInfo profiles, int id) {
    }

    public void onContactUpdated(ProfilesSimpleInfo profiles, int id) {
    }

    public void onEmailUpdated(ProfilesSimpleInfo profiles, int id) {
    }

    public void onGroupUpdated(ProfilesSimpleInfo profiles, int id) {
    }

    public void onProfileUpdated(Profile profile) {
        onProfileChanged(profile);
    }

    public void onProfileChanged(Profile profile) {
    }
}
