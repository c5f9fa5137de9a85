/*
 * A compact player bar that wraps a single view holder. The outer view adds the holder's layout as
 * its only child, and each public method finds the holder again through that child's tag and
 * forwards the call to it. The holder draws the thumbnail, title, play/pause button, next-or-skip
 * button and progress bar from a pair of play state and track info, and sends taps to the shared
 * player model. Until the first bind, or after showLoadingState, the holder is in loading mode:
 * its buttons are dimmed and every tap only shows a toast. Binding clears that mode.
 */
package com.vk.music.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vk.bridges.AudioBridge;
import com.vk.core.drawable.IndeterminateHorizontalProgressDrawable;
import com.vk.core.util.ContextExtKt;
import com.vk.core.util.ToastUtils;
import com.vk.dto.music.MusicTrack;
import com.vk.music.R;
import com.vk.music.common.Music;
import com.vk.music.player.PlayState;
import com.vk.music.player.PlayerAction;
import com.vk.music.player.PlayerModel;
import com.vk.music.player.TrackInfo;
import com.vk.music.ui.common.MusicViewHolder;
import com.vk.music.ui.common.formatting.MusicTrackFormatter;

@Deprecated
public class SmallPlayerView extends FrameLayout {

    public SmallPlayerView(@NonNull Context context) {
        super(context);
        init();
    }

    public SmallPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmallPlayerView(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The holder is given this view as its parent but its layout is not attached at inflation, so
     * it is added here. Every later lookup assumes it is child 0 and that its tag is the holder.
     */
    private void init(){
        PlayerViewHolder vh = new PlayerViewHolder(this);
        addView(vh.itemView);
    }

    public void updateState(PlayState state, TrackInfo track){
        // This cast holds only after init has added the holder view, because the holder's
        // constructor set the view's tag to the holder itself.
        PlayerViewHolder vh = (PlayerViewHolder) getChildAt(0).getTag();
        vh.bindItem(new Pair<>(state, track), 0);
    }

    public void updateTrack(TrackInfo track){
        PlayerViewHolder vh = (PlayerViewHolder) getChildAt(0).getTag();
        vh.onTrackUpdated(track);
    }

    public boolean isLoading(){
        PlayerViewHolder vh = (PlayerViewHolder) getChildAt(0).getTag();
        return vh.isLoading;
    }

    public void showLoading(){
        PlayerViewHolder vh = (PlayerViewHolder) getChildAt(0).getTag();
        vh.showLoadingState();
    }

    public void updateProgress(TrackInfo track){
        PlayerViewHolder vh = (PlayerViewHolder) getChildAt(0).getTag();
        vh.updateProgress(track);
    }

    private static class PlayerViewHolder extends MusicViewHolder<Pair<PlayState, TrackInfo>>
            implements View.OnClickListener {

        /**
         * This starts true so that taps made before the first bind show the loading toast instead
         * of reaching the player.
         */
        private boolean isLoading = true;

        final ThumbsImageView thumbView;
        final TextView titleView;
        final ImageButton playPauseButton;
        final ImageButton nextButton;
        final ProgressBar progressBar;
        final Drawable playIcon = ContextExtKt.getTintedDrawable(getContext(), R.drawable.ic_play_28, R.attr.icon_outline_secondary);
        final Drawable pauseIcon = ContextExtKt.getTintedDrawable(getContext(), R.drawable.ic_pause_28, R.attr.icon_outline_secondary);
        final Drawable nextIcon = ContextExtKt.getTintedDrawable(getContext(), R.drawable.ic_next_28, R.attr.icon_outline_secondary);
        final Drawable forwardIcon = ContextExtKt.getTintedDrawable(getContext(), R.drawable.ic_forward_15_20, R.attr.icon_outline_secondary);
        final IndeterminateHorizontalProgressDrawable loadingDrawable =
                new IndeterminateHorizontalProgressDrawable();
        /**
         * The player model is fetched once per holder from the shared Music models, and both
         * button actions go through it.
         */
        private PlayerModel playerModel = Music.Models.instance.getPlayerModel();

        PlayerViewHolder(ViewGroup parent) {
            super(R.layout.music_small_player, parent, false);
            thumbView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            playPauseButton = itemView.findViewById(R.id.play_pause);
            playPauseButton.setOnClickListener(this);
            nextButton = itemView.findViewById(R.id.next);
            nextButton.setImageDrawable(nextIcon);
            nextButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // This tag is how SmallPlayerView gets back from its child view to this holder.
            itemView.setTag(this);

            progressBar = itemView.findViewById(R.id.player_view_progress);
            // The accent colour filter only affects the indeterminate drawable that
            // showLoadingState installs.
            loadingDrawable.setColorFilter(ContextExtKt.resolveColor(getContext(),
                    R.attr.accent), PorterDuff.Mode.SRC_IN);
        }

        private static void togglePlayback(PlayState playerState, PlayerModel playerModel) {
            // Any state other than PLAYING, for example paused or stopped, leads to a resume.
            if (playerState == PlayState.PLAYING) {
                playerModel.pause();
            } else {
                playerModel.resume();
            }
        }

        // Podcasts skip forward 15 seconds, music tracks go to the next track
        private static void seekOrNext(TrackInfo trackInfo, PlayerModel playerModel) {
            MusicTrack musicTrack = trackInfo.getTrack();
            if (musicTrack == null) return;
            if (musicTrack.isPodcast()) {
                playerModel.rewindForward();
            } else {
                playerModel.next();
            }
        }

        @Override
        public void bind(Pair<PlayState, TrackInfo> item) {
            // Binding ends loading mode, so taps act on the player again.
            isLoading = false;
            PlayState playerState = item.first;
            TrackInfo trackInfo = item.second;
            // When there is no track, the thumbnail, title and next button keep whatever they
            // showed before. Only play/pause and the progress bar are refreshed below.
            if (trackInfo.hasTrack()) {
                thumbView.setEmptyPlaceholder(trackInfo.getTrack().isPodcast()? R.drawable.ic_podcast_24 : R.drawable.ic_song_24);
                // Non-music items, such as ads, get no thumbnail and fall back to the placeholder
                // set on the line above. They also show the ad title instead of the formatted
                // track title.
                thumbView.setThumb(trackInfo.isMusicTrack() ? trackInfo.getTrack().getThumb() : null);
                titleView.setText(trackInfo.isMusicTrack()
                        ? MusicTrackFormatter.instance.formatTitle(
                        titleView.getContext(),
                        trackInfo.getTrack(),
                        R.attr.text_secondary)
                        : titleView.getContext().getString(R.string.audio_ad_title)
                );
                nextButton.setImageDrawable(
                        trackInfo.getTrack().isPodcast() ? forwardIcon : nextIcon);
                if(trackInfo.getTrack().isPodcast()) {
                    nextButton.setContentDescription(
                            getContext().getString(R.string.accessibility_rewind_on_15_sec_forward)
                    );
                } else {
                    nextButton.setContentDescription(
                            getContext().getString(R.string.music_talkback_next)
                    );
                }
                // The next button is enabled and fully opaque only when the track info reports
                // changeTrackNext as available. Otherwise it is disabled and drawn at 30% opacity.
                nextButton.setEnabled(trackInfo.isActionAvailable(PlayerAction.changeTrackNext));
                nextButton.setAlpha(
                        trackInfo.isActionAvailable(PlayerAction.changeTrackNext) ? 1f : 0.3f);
            }

            // This undoes the disabled and dimmed look that showLoadingState gave the play/pause
            // button.
            playPauseButton.setEnabled(true);
            playPauseButton.setAlpha(1f);
            if (playerState == PlayState.PLAYING) {
                playPauseButton.setImageDrawable(pauseIcon);
                playPauseButton.setContentDescription(
                        getContext().getString(R.string.music_talkback_pause)
                );
            } else {
                playPauseButton.setImageDrawable(playIcon);
                playPauseButton.setContentDescription(
                        getContext().getString(R.string.music_talkback_play)
                );
            }

            // This turns off the indeterminate mode set by showLoadingState, so the bar shows a
            // real position again.
            progressBar.setIndeterminate(false);
            if (trackInfo.isMusicTrack()) {
                progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.drawer_player_progress));
            } else {
                progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.drawer_player_progress_ad));
            }

            // The maximum follows the track duration and is read in the same units as getPosition.
            // For example, a duration of 180 with a position of 90 draws the bar half full. setMax
            // is only called when the value changes.
            if (progressBar.getMax() != trackInfo.getDuration()) {
                progressBar.setMax(trackInfo.getDuration());
            }

            onTrackUpdated(trackInfo);
            updateProgress(trackInfo);
        }

        public void onTrackUpdated(TrackInfo track) {

        }

        public void updateProgress(TrackInfo track) {
            // This is also called on its own for position ticks, without rebinding the whole item.
            progressBar.setProgress(track.getPosition());
        }

        public void showLoadingState() {
            isLoading = true;
            thumbView.setEmptyPlaceholder(R.drawable.ic_song_24);
            thumbView.setThumb(null);
            titleView.setText(R.string.loading);
            // While loading, play/pause shows the pause icon but is disabled at 30% opacity, the
            // same as the next button below.
            playPauseButton.setImageDrawable(pauseIcon);
            playPauseButton.setContentDescription(
                    getContext().getString(R.string.music_talkback_pause)
            );
            playPauseButton.setEnabled(false);
            playPauseButton.setAlpha(0.3f);
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.3f);
            // The accent-tinted loading drawable stays in place until the next bind switches
            // indeterminate mode off.
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateDrawable(loadingDrawable);
        }

        @Override
        public void onClick(View v) {
            // In loading mode, every tap, including a tap on the whole bar, only shows the toast.
            if(isLoading){
                ToastUtils.show(R.string.music_player_loading_message);
                return;
            }

            // Taps are ignored when there is no bound item or when either half of the pair is
            // null.
            if(getItem() == null) return;

            if (getItem().first == null) return;
            if (getItem().second == null) return;

            PlayState playerState = getItem().first;
            TrackInfo trackInfo = getItem().second;

            if (R.id.play_pause == v.getId()) {
                togglePlayback(playerState, playerModel);
            } else if (R.id.next == v.getId()) {
                seekOrNext(trackInfo, playerModel);
            } else {
                // Only the two buttons and the item view use this listener, so any other id means
                // the bar itself was tapped, which opens the full player.
                AudioBridge.get().openPlayer(v.getContext());
            }
        }
    }
}
