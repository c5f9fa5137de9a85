/*
 * Builds the media-player notification for one track and hands it to a callback once a cover
 * bitmap is ready. The constructor starts one asynchronous cover load. It uses the remote cover
 * when in content mode with a URL, otherwise a bundled placeholder drawable, and falls back to the
 * placeholder when the remote load yields nothing. chooseNotification then picks either a
 * MediaStyle notification with action buttons or a hand-built RemoteViews layout, and every button
 * wraps an IntentPlayerHelper intent in a PendingIntent. The disposable and stopped fields are
 * shared between the loads and stop(), which suppresses any later callback and cancels the load
 * still in flight.
 */
package com.vk.music.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.vk.core.util.Device
import com.vk.core.util.Screen
import com.vk.core.utils.MediaFormatter
import com.vk.dto.music.MusicTrack
import com.vk.imageloader.VKImageLoader
import com.vk.music.model.ModernMusicTrackModel
import com.vk.music.player.IntentPlayerHelper
import com.vk.music.resources.ColorAttrs
import com.vk.music.resources.DrawableRes
import com.vk.music.resources.LayoutRes
import com.vk.music.resources.StaticColors
import com.vk.music.resources.StringResources
import com.vk.music.resources.ViewIds
import com.vk.music.ui.common.formatting.MusicTrackFormatter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * afterCreation runs at most once per instance and never after stop(). Passing isContentMode as
 * false makes chooseNotification treat the track as an ad.
 */
class MusicPlayerNotification(context: Context, channelId: String, groupKey: String, mediaSession: MediaSessionCompat?, track: MusicTrack, isContentMode: Boolean, isPlaying: Boolean, musicTrackModel: ModernMusicTrackModel?, playerHelper: IntentPlayerHelper, afterCreation: (Notification) -> Unit) {
    /**
     * Holds the single pending cover load. Each load overwrites it and its callbacks reset it to
     * null, so stop() only disposes whatever is still running.
     */
    private var disposable: Disposable? = null
    /**
     * Set by stop(). Every cover callback checks it before building, so a bitmap that arrives late
     * never produces a notification after stopping.
     */
    private var stopped: Boolean = false
    private val channelId: String
    private val groupKey: String
    private val playerHelper: IntentPlayerHelper

    init {
        this.channelId = channelId
        this.groupKey = groupKey
        this.playerHelper = playerHelper
        // The cover is requested at the full display width; only the RemoteViews path scales it
        // down later.
        val url = track.getCoverUrl(Screen.getDisplayWidth(context))
        // Only content-mode tracks try the remote cover. A null or empty URL, or non-content mode,
        // goes straight to the placeholder.
        if (!url.isNullOrEmpty() && isContentMode) {
            // In this branch isContentMode is true, so the !isContentMode passed below as isAd is
            // always false.
            loadCoverFromUri(Uri.parse(url)) { bitmap ->
                if (!stopped) {
                    if (bitmap != null) {
                        afterCreation(chooseNotification(context, mediaSession, bitmap, !isContentMode, isPlaying, musicTrackModel, track))
                    } else {
                        // The remote cover could not be loaded, use the placeholder instead
                        loadCover(placeholderRes(track), context.resources) { placeholder ->
                            if (!stopped) {
                                afterCreation(chooseNotification(context, mediaSession, placeholder, !isContentMode, isPlaying, musicTrackModel, track))
                            }
                        }
                    }
                }
            }
        } else {
            // In non-content mode !isContentMode is true, so the compact builder produces the ad
            // variant with only close and play/pause.
            loadCover(placeholderRes(track), context.resources) { bitmap ->
                if (!stopped) {
                    afterCreation(chooseNotification(context, mediaSession, bitmap, !isContentMode, isPlaying, musicTrackModel, track))
                }
            }
        }
    }

    /**
     * The podcast check here matches the one that chooses the RemoteViews cover placeholders and
     * the 15-second seek buttons.
     */
    private fun placeholderRes(track: MusicTrack): Int {
        return if (track.isPodcast()) DrawableRes.placeholder_podcast_96 else DrawableRes.placeholder_song_96
    }

    /**
     * Tags the intent with the music_notification extra before wrapping it. Request code 0 is
     * shared by every PendingIntent in this class, so Android tells them apart by the intent's
     * action, data and component, not by extras.
     */
    private fun createActivityPendingIntent(context: Context, intent: Intent): PendingIntent {
        intent.putExtra("music_notification", "notification")
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Always given the stop PendingIntent, which buildCompactNotification also installs as the
     * delete intent.
     */
    private fun closeAction(context: Context, intent: PendingIntent): NotificationCompat.Action {
        return NotificationCompat.Action(DrawableRes.ic_close_24, context.getString(StringResources.ui_accessibility_close), intent)
    }

    // Some devices get the custom RemoteViews layout instead of the media style
    private fun chooseNotification(context: Context, mediaSession: MediaSessionCompat?, bitmap: Bitmap?, isAd: Boolean, isPlaying: Boolean, model: ModernMusicTrackModel?, track: MusicTrack?): Notification {
        // Both builders receive the same bitmap, but the RemoteViews path takes no isAd or model,
        // so the ad layout and add-to-playlist exist only in the compact path.
        return if (Device.isCustomNotificationRequired()) buildRemoteViewNotification(context, isPlaying, track, bitmap) else buildCompactNotification(context, mediaSession, bitmap, isAd, isPlaying, model, track)
    }

    /**
     * isPaused is the inverted playing state, since callers pass !isPlaying. For example, while
     * playing isPaused is false, so the pause icon and pause label are shown and
     * getPlayPauseIntent receives true.
     */
    private fun playPauseAction(context: Context, isPaused: Boolean): NotificationCompat.Action {
        val intent = playerHelper.getPlayPauseIntent(context, !isPaused)
        return NotificationCompat.Action(if (!isPaused) DrawableRes.ic_pause_28 else DrawableRes.ic_play_28, context.getString(if (isPaused) StringResources.music_talkback_play else StringResources.music_talkback_pause), createServicePendingIntent(context, intent))
    }

    private fun createServicePendingIntent(context: Context, intent: Intent): PendingIntent {
        intent.putExtra("music_notification", "notification")
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Podcasts seek forward by 15 seconds instead of skipping. When isDisabled is true the action
     * gets a null PendingIntent, and the faded icon is used only for non-podcasts because the
     * podcast check comes first.
     */
    private fun forwardAction(context: Context, isPodcast: Boolean, isDisabled: Boolean): NotificationCompat.Action {
        val intent = if (isPodcast) playerHelper.getSeekForwardIntent(context) else playerHelper.getNextIntent(context)
        val iconRes = if (isPodcast) DrawableRes.ic_forward_15_28 else if (isDisabled) DrawableRes.ic_skip_next_alpha_40_28 else DrawableRes.ic_skip_next_28
        val labelRes = if (isPodcast) StringResources.accessibility_rewind_on_15_sec_forward else StringResources.music_talkback_next
        val label = context.getString(labelRes)
        val pendingIntent = if (isDisabled) null else createServicePendingIntent(context, intent)
        return NotificationCompat.Action(iconRes, label, pendingIntent)
    }

    /**
     * Mirrors forwardAction for the backward direction, with the same icon precedence: podcast
     * first, then disabled, then the normal skip icon.
     */
    private fun rewindAction(context: Context, isPodcast: Boolean, isDisabled: Boolean): NotificationCompat.Action {
        val intent = if (isPodcast) playerHelper.getSeekBackwardIntent(context) else playerHelper.getPrevIntent(context)
        val iconRes = if (isPodcast) DrawableRes.ic_backward_15_28 else if (isDisabled) DrawableRes.ic_skip_previous_alpha_40_28 else DrawableRes.ic_skip_previous_28
        val labelRes = if (isPodcast) StringResources.accessibility_rewind_on_15_sec_backward else StringResources.music_talkback_prev
        val label = context.getString(labelRes)
        val pendingIntent = if (isDisabled) null else createServicePendingIntent(context, intent)
        return NotificationCompat.Action(iconRes, label, pendingIntent)
    }

    /**
     * The intent comes from getAddTrackIntent built with this track and is sent to the service
     * like the transport buttons.
     */
    private fun addToPlaylistAction(context: Context, track: MusicTrack): NotificationCompat.Action {
        val intent = playerHelper.getAddTrackIntent(context, track)
        return NotificationCompat.Action(DrawableRes.ic_add_24, context.getString(StringResources.music_talkback_add_audio), createServicePendingIntent(context, intent))
    }

    private fun buildCompactNotification(context: Context, mediaSession: MediaSessionCompat?, bitmap: Bitmap?, isAd: Boolean, isPlaying: Boolean, model: ModernMusicTrackModel?, track: MusicTrack?): Notification {
        // One stop PendingIntent serves both the close action and the delete intent, so swiping
        // the notification away sends the same stop request as tapping close.
        val stopPendingIntent = createServicePendingIntent(context, playerHelper.getStopIntent(context))
        // Indices follow the order of the addAction calls below, with close always at 0. Ad: close
        // 0 and play/pause 1. Otherwise: close 0, rewind 1, play/pause 2 and forward 3, so the
        // optional add action at index 4 appears only in the expanded view.
        val compactActions = if (isAd) intArrayOf(0, 1) else intArrayOf(1, 2, 3)
        // setOngoing follows isPlaying, so only a paused notification can be dismissed, and the
        // small icon switches with the same flag. A null track gives an empty title and text.
        val builder = NotificationCompat.Builder(context, channelId).setStyle(MediaStyle().setMediaSession(mediaSession?.sessionToken).setShowActionsInCompactView(*compactActions)).setSmallIcon(if (isPlaying) DrawableRes.ic_stat_notify_play else DrawableRes.ic_stat_notify_pause).setContentTitle(if (isAd) context.getString(StringResources.audio_ad_title) else track?.let { MusicTrackFormatter.formatTitle(context, it, ColorAttrs.text_secondary) } ?: "").setContentText(if (isAd) "" else track?.let { MusicTrackFormatter.formatArtist(it) } ?: "").setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setGroup(groupKey).setContentIntent(createActivityPendingIntent(context, playerHelper.getOpenPlayerIntent(context))).setDefaults(0).setOngoing(isPlaying).setLocalOnly(true).setCategory(NotificationCompat.CATEGORY_SERVICE).setShowWhen(false).addAction(closeAction(context, stopPendingIntent))
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
        }
        if (isAd) {
            builder.addAction(playPauseAction(context, !isPlaying))
        } else {
            // Rewind and forward are never disabled here. With a null track isPodcast falls back
            // to false, so they act as song skip buttons.
            builder.addAction(rewindAction(context, track?.isPodcast() ?: false, false)).addAction(playPauseAction(context, !isPlaying)).addAction(forwardAction(context, track?.isPodcast() ?: false, false))
            // The add action appears only when a model exists and its canAdd approves this track.
            if (model != null && model.canAdd(track) && track != null) {
                builder.addAction(addToPlaylistAction(context, track))
            }
        }
        val notification = builder.build()
        // Set on the built Notification rather than through the builder.
        notification.deleteIntent = stopPendingIntent
        return notification
    }

    /**
     * Builds the notification by hand. A Notification from a minimal builder is mutated directly,
     * and a compact and an expanded RemoteViews layout are filled with the same title, text,
     * cover, three transport buttons and stop.
     */
    private fun buildRemoteViewNotification(context: Context, isPlaying: Boolean, track: MusicTrack?, bitmap: Bitmap?): Notification {
        val contentTitle: CharSequence?
        val contentText: CharSequence?
        val isPodcast: Boolean
        val builder = NotificationCompat.Builder(context, channelId)
        val iconRes = if (isPlaying) DrawableRes.ic_stat_notify_play else DrawableRes.ic_stat_notify_pause
        val base = builder.setSmallIcon(iconRes).setGroup(groupKey).setLocalOnly(true).build()
        // These bits are rewritten from isPlaying further down, so they survive only while
        // playing.
        base.flags = base.flags or 34
        base.contentIntent = createActivityPendingIntent(context, playerHelper.getOpenPlayerIntent(context))
        base.visibility = Notification.VISIBILITY_PUBLIC
        if (track != null) {
            // The title comes from MediaFormatter with a fixed white-alpha color, unlike the
            // themed color used on the compact path.
            contentTitle = MediaFormatter.formatTitle(context, track.title, track.subtitle, StaticColors.white_alpha60)
            contentText = MusicTrackFormatter.formatArtist(track)
            isPodcast = track.isPodcast()
        } else {
            contentTitle = null
            contentText = null
            isPodcast = false
        }
        // Prev and next are disabled only when there is no track; with a track both always get
        // intents.
        val disabledPrev = track == null
        val disabledNext = track == null
        // With no track the play/pause button also gets a null click intent, although its icon is
        // still drawn.
        val playPausePendingIntent: PendingIntent? = if (track != null) {
            createServicePendingIntent(context, playerHelper.getPlayPauseIntent(context, isPlaying))
        } else {
            null
        }
        val nextPendingIntent: PendingIntent? = if (disabledNext) {
            null
        } else {
            val nextIntent = if (isPodcast) playerHelper.getSeekForwardIntent(context) else playerHelper.getNextIntent(context)
            createServicePendingIntent(context, nextIntent)
        }
        val prevPendingIntent: PendingIntent? = if (disabledPrev) {
            null
        } else {
            val prevIntent = if (isPodcast) playerHelper.getSeekBackwardIntent(context) else playerHelper.getPrevIntent(context)
            createServicePendingIntent(context, prevIntent)
        }
        val stopPendingIntent = createServicePendingIntent(context, playerHelper.getStopIntent(context))
        val compactViews = RemoteViews(context.packageName, LayoutRes.audio_notification)
        compactViews.setTextViewText(ViewIds.title, contentTitle)
        compactViews.setTextViewText(ViewIds.content, contentText)
        compactViews.setImageViewResource(ViewIds.cover, if (isPodcast) DrawableRes.aplayer_cover_placeholder_podcast else DrawableRes.aplayer_cover_placeholder)
        compactViews.setImageViewResource(ViewIds.playpause, if (isPlaying) DrawableRes.ic_pause_24 else DrawableRes.ic_play_24)
        compactViews.setOnClickPendingIntent(ViewIds.playpause, playPausePendingIntent)
        // Unavailable buttons are drawn at 30% opacity
        compactViews.setInt(ViewIds.next, "setAlpha", if (nextPendingIntent == null) (0.3f * 255).toInt() else 255)
        // In the compact layout visibility also depends on whether the intent is null, while the
        // expanded layout below changes only alpha and icon.
        compactViews.setViewVisibility(ViewIds.next, if (nextPendingIntent == null) View.INVISIBLE else View.VISIBLE)
        compactViews.setOnClickPendingIntent(ViewIds.next, nextPendingIntent)
        compactViews.setOnClickPendingIntent(ViewIds.stop, stopPendingIntent)
        compactViews.setInt(ViewIds.prev, "setAlpha", if (prevPendingIntent == null) (0.3f * 255).toInt() else 255)
        compactViews.setViewVisibility(ViewIds.prev, if (prevPendingIntent == null) View.INVISIBLE else View.VISIBLE)
        compactViews.setOnClickPendingIntent(ViewIds.prev, prevPendingIntent)
        // Compact buttons use the 20dp seek icons for podcasts and the 24dp skip icons for songs.
        compactViews.setImageViewResource(ViewIds.next, if (isPodcast) DrawableRes.ic_forward_15_20 else DrawableRes.ic_next_24)
        compactViews.setImageViewResource(ViewIds.prev, if (isPodcast) DrawableRes.ic_backward_15_20 else DrawableRes.ic_previous_24)
        // Swiping the notification away sends the same stop intent as the stop button.
        base.deleteIntent = stopPendingIntent
        // Overrides the bits ORed in right after build(): they are kept while playing and cleared
        // when paused.
        if (isPlaying) {
            base.flags = base.flags or 34
        } else {
            base.flags = base.flags and 34.inv()
        }
        base.contentView = compactViews
        val bigRemoteViews = RemoteViews(context.packageName, LayoutRes.audio_notification_expanded)
        bigRemoteViews.setTextViewText(ViewIds.title, contentTitle)
        bigRemoteViews.setTextViewText(ViewIds.content, contentText)
        bigRemoteViews.setImageViewResource(ViewIds.cover, if (isPodcast) DrawableRes.aplayer_cover_placeholder_podcast else DrawableRes.aplayer_cover_placeholder)
        bigRemoteViews.setImageViewResource(ViewIds.playpause, if (isPlaying) DrawableRes.ic_pause_36 else DrawableRes.ic_play_36)
        bigRemoteViews.setOnClickPendingIntent(ViewIds.playpause, playPausePendingIntent)
        bigRemoteViews.setInt(ViewIds.next, "setAlpha", if (nextPendingIntent == null) (0.3f * 255).toInt() else 255)
        bigRemoteViews.setOnClickPendingIntent(ViewIds.next, nextPendingIntent)
        bigRemoteViews.setInt(ViewIds.prev, "setAlpha", if (prevPendingIntent == null) (0.3f * 255).toInt() else 255)
        bigRemoteViews.setOnClickPendingIntent(ViewIds.prev, prevPendingIntent)
        bigRemoteViews.setOnClickPendingIntent(ViewIds.stop, stopPendingIntent)
        // The disabled check comes first. Buttons are disabled only when the track is null, and
        // isPodcast is false then, so podcast icons appear only when a track exists.
        bigRemoteViews.setImageViewResource(ViewIds.prev, if (disabledPrev) DrawableRes.ic_skip_previous_alpha_40_28 else if (isPodcast) DrawableRes.ic_backward_15_24 else DrawableRes.ic_previous_36)
        bigRemoteViews.setImageViewResource(ViewIds.next, if (disabledNext) DrawableRes.ic_skip_next_alpha_40_28 else if (isPodcast) DrawableRes.ic_forward_15_24 else DrawableRes.ic_next_36)
        base.bigContentView = bigRemoteViews
        if (bitmap != null) {
            // One copy scaled to 130dp square serves both layouts and replaces the placeholder
            // resource set above. With a null bitmap the placeholder resource stays.
            val compactImage = Bitmap.createScaledBitmap(bitmap, Screen.dp(130.0f), Screen.dp(130.0f), true)
            base.contentView.setImageViewBitmap(ViewIds.cover, compactImage)
            base.bigContentView.setImageViewBitmap(ViewIds.cover, compactImage)
        }
        return base
    }

    /**
     * Turns a bundled drawable into a bitmap. Success and error both clear disposable and call
     * imageCallback, passing null on error, so exactly one callback runs unless the load is
     * disposed first.
     */
    private fun loadCover(imageRes: Int, resources: Resources, imageCallback: (Bitmap?) -> Unit) {
        this.disposable = VKImageLoader.getBitmapFromResource(imageRes, resources).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Bitmap> { bitmap ->
            disposable = null
            imageCallback(bitmap)
        }, Consumer<Throwable> {
            disposable = null
            imageCallback(null)
        })
    }

    private fun loadCoverFromUri(uri: Uri, imageCallback: (Bitmap?) -> Unit) {
        // Same contract as loadCover but for a remote URI, with an extra 3-second argument in the
        // chain. A null result sends the constructor to its placeholder fallback.
        this.disposable = VKImageLoader.getBitmap(uri).subscribeOn(Schedulers.io()).timeout(3L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Bitmap> { bitmap ->
            disposable = null
            imageCallback(bitmap)
        }, Consumer<Throwable> {
            disposable = null
            imageCallback(null)
        })
    }

    /**
     * stopped is set before disposing, so a callback already queued still sees the flag and skips
     * afterCreation. A second call only sets the flag again and disposes a null or already
     * disposed subscription.
     */
    fun stop() {
        this.stopped = true
        disposable?.dispose()
    }

    companion object
}
