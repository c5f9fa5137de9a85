/*
 * Loads a video by the id in the intent, then builds a player, an autoplay controller and, if the
 * video has ads, an ad delegate. The ad plays before the video. The bottom panel is rebound after
 * each like and each add or remove. The actions sheet's show and dismiss callbacks pause and
 * resume playback, and adShowing keeps them from touching the player while the ad runs. onDestroy
 * disposes the load and releases the player session.
 */
package com.vk.libvideo

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.my.target.instreamads.InstreamAd
import com.vk.api.video.VideoGet
import com.vk.bridges.PostsBridgeProvider
import com.vk.bridges.SharingBridge
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.Videos
import com.vk.libvideo.ad.AdBannerData
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.autoplay.VideoUIEventDispatcher
import com.vk.libvideo.bottomsheet.VideoBottomSheet
import com.vk.libvideo.ui.VideoBottomPanelView
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.PlayerFactory
import com.vk.media.player.PlayerTypes
import com.vk.media.player.video.UrlExoVideoSource
import com.vk.media.player.video.view.VideoTextureView
import com.vk.navigation.ModalDialogCallback
import com.vtosters.lite.R
import com.vtosters.lite.api.wall.WallLike
import io.reactivex.disposables.Disposable

/**
 * The video screen: plays a video (the signed-in user's first, or the one of the extra [VIDEO]), after
 * its pre-roll ad when it carries one, with its bottom panel under it; "More" opens its actions sheet,
 * which pauses the video while open.
 */
class VideoActivity : Activity(), View.OnClickListener, ModalDialogCallback, VideoFileController.VideoFileListener, VideoUIEventDispatcher {

    /**
     * Assigned in onCreate before any click listener can fire.
     */
    private lateinit var panel: VideoBottomPanelView
    /**
     * Null until the request returns, so taps on More and the panel buttons do nothing until then.
     */
    private var video: VideoFile? = null
    private var player: ExoPlayerBase? = null
    private var autoPlay: VideoAutoPlay? = null
    /**
     * Set by onAdProgress; true while an ad is mid-play.
     */
    private var adShowing = false
    /**
     * Disposed in onDestroy, so a result arriving late never plays into a destroyed screen.
     */
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_activity)
        panel = findViewById(R.id.bottom_panel)
        panel.setButtonsOnClickListener(this)
        // albumId 0 is passed as is, and the activity acts as the sheet's callback for onShow and
        // onDismiss.
        findViewById<View>(R.id.more).setOnClickListener {
            video?.also { VideoBottomSheet.show(this, it, "video", albumId = 0, callback = this) }
        }
        // An empty result plays nothing, and a failed request shows its message in a toast.
        loading = VideoGet(intent.getStringExtra(VIDEO)).toUiObservable().subscribe({ it.firstOrNull()?.also(::play) }, ::showError)
    }

    private fun play(video: VideoFile) {
        this.video = video
        panel.bind(video)
        // A quality of -2 is kept as is; any other value goes through PlayerTypes.getQuality, with
        // the video's quality given for both arguments.
        val quality = if (video.quality == -2) -2 else PlayerTypes.getQuality(video.quality, video.quality)
        // The first argument joins owner and video id, so owner 5 and video 7 give "5_7".
        val source = UrlExoVideoSource("${video.ownerId}_${video.videoId}", video.url, quality, video.duration, canCache = true, isAutoPlay = true)
        // The player is created under SESSION, the same name that onDestroy releases.
        val player = PlayerFactory.create(this, SESSION, source)
        this.player = player
        // The ad delegate is set before play, so play starts the ad first and the video only when
        // the ad ends.
        autoPlay = VideoAutoPlay(this, player, findViewById<VideoTextureView>(R.id.video_display)).also { autoPlay ->
            if (video.ads.isNotEmpty()) {
                autoPlay.initAdDelegate(InstreamAd(video.ads.map { InstreamAd.Banner(Uri.parse(it.url), it.width, it.height) }), this)
            }
            // Starts at full volume.
            autoPlay.play(1f)
        }
    }

    /** The ad's label counts down its seconds while it plays. */
    override fun onAdProgress(banner: AdBannerData, position: Float, duration: Float, completed: Boolean, error: Int?) {
        // Completion hides the label and clears adShowing, so the sheet callbacks control the
        // player again.
        adShowing = !completed
        findViewById<TextView>(R.id.video_ad).apply {
            visibility = if (completed) View.GONE else View.VISIBLE
            // Duration 15 and position 3.2 give ceil(11.8) = 12 seconds left.
            text = getString(R.string.video_ad_left, Math.ceil((duration - position).toDouble()).toInt())
        }
    }

    override fun onClick(v: View) {
        // Buttons are told apart by their view tag.
        val video = video ?: return
        when (v.tag) {
            "bottom_like" -> {
                // The new like state, the count and the panel change only after the request
                // succeeds; on failure the video is left unchanged.
                val like = !video.liked
                // If WallLike.create returns null, the chain stops and nothing is sent.
                WallLike.create(Videos.fromVideoFile(video), like)?.toUiObservable()?.subscribe({
                    video.liked = like
                    video.likes = it
                    panel.bind(video)
                }, ::showError)
            }
            "bottom_share" -> SharingBridge.get().share(this, video)
            "bottom_comment" -> PostsBridgeProvider.commentsBuilder(video).withRef("video").open(this)
            "bottom_add" -> if (video.added) {
                // Removal goes through the sheet's helper, which gets this activity as its
                // callback.
                VideoBottomSheet.remove(this, video, false, this)
            } else {
                // With this activity as listener, each step of the add rebinds the panel through
                // onVideoUpdated.
                VideoFileController(video, "video", null).also { it.setListener(this) }.addVideo(this)
            }
        }
    }

    /**
     * Called before the request is sent and again after it finishes, so the panel follows added
     * and canAdd.
     */
    override fun onVideoUpdated(video: VideoFile) = panel.bind(video)

    /**
     * Nothing to close; the activity does not react to this listener call.
     */
    override fun dismiss() {}

    // the ad plays on; the video stays paused past the ad's end while the sheet is open
    override fun onShow() {
        // VideoAutoPlay.play passes this flag to player.pause, so a video that starts when the ad
        // ends starts paused.
        autoPlay?.paused = true
        if (!adShowing) player?.pause(true)
    }

    override fun onDismiss() {
        autoPlay?.paused = false
        // While the ad is still running, only the flag is cleared, and the video starts unpaused
        // when the ad ends.
        if (!adShowing) player?.pause(false)
    }

    private fun showError(error: Throwable) = Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        loading?.dispose()
        // Runs only if a delegate was created, which happens only when the video had ads.
        autoPlay?.adDelegate?.proxy?.c()
        // Releases the session's players before the activity finishes destroying.
        PlayerFactory.release(SESSION)
        super.onDestroy()
    }

    companion object {
        /** The video to show, as "ownerId_videoId". */
        const val VIDEO = "video"
        /**
         * The session name shared between PlayerFactory.create and PlayerFactory.release.
         */
        private const val SESSION = "video_screen"
    }
}
