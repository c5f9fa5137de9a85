/*
 * Binds the header row of a podcast episode screen: the cover, the title, the explicit badge, the
 * performer and release date, a description with parsed links and timecodes, a play/pause control
 * and an optional help hint. bind stores the track in currentTrack and fills the views. It then
 * feeds the player model's current state through playerListener, so the button and the time text
 * are correct at once. The listener is subscribed only while the item view is attached to a
 * window. Every callback compares the player's track with currentTrack, so only this episode's
 * playback changes the header.
 */
package com.vk.music.podcasts.episode.d

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vk.common.listeners.PodcastTimeCodeClickListener
import com.vk.common.links.LinkParser
import com.vk.common.links.LinkProcessor
import com.vk.core.util.AppContextHolder
import com.vk.core.util.TimeUtils
import com.vk.core.view.links.ClickableLinkSpan
import com.vk.core.view.links.LinkedTextView
import com.vk.dto.hints.Hint
import com.vk.dto.music.MusicTrack
import com.vk.dto.newsfeed.AwayLink
import com.vk.emoji.Emoji
import com.vk.extensions.isDoubleClick
import com.vk.extensions.setVisible
import com.vk.hints.HintsManager
import com.vk.medianative.R
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.formatters.PodcastFormatter
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerListener.PlayerListenerAdapter
import com.vk.music.player.TrackInfo
import com.vk.music.podcasts.episode.PodcastEpisodeScreenContract
import com.vk.music.podcasts.page.PodcastFragment
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.view.ThumbsImageView
import com.vk.profile.ui.BaseProfileFragment.ProfileFragmentBuilder
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.ExpandTextSpan
import com.vtosters.lite.LinkParserParams
import com.vtosters.lite.LinkSpan

/**
 * contract supplies the player model, the hint and the description expansion state. onPlayClick
 * receives the bound track when either play control is tapped.
 */
class PodcastEpisodeHeaderViewHolder(
    view: View,
    private val contract: PodcastEpisodeScreenContract,
    private val onPlayClick: (MusicTrack) -> Unit) : MusicViewHolder<MusicTrack>(view),
    View.OnClickListener,
    View.OnAttachStateChangeListener
{
    private val thumb = view.findViewById<ThumbsImageView>(R.id.podcast_episode_thumb)
    private val title = view.findViewById<TextView>(R.id.header_title)
    private val explicitBadge = view.findViewById<View>(R.id.explicit_badge)
    private val artist = view.findViewById<TextView>(R.id.artist)
    private val descriptionTitle = view.findViewById<TextView>(R.id.body_title)
    private val description = view.findViewById<LinkedTextView>(R.id.body_text)
    private val timeText = view.findViewById<TextView>(R.id.time_text)
    private val playPause = view.findViewById<View>(R.id.play_pause)
    private val playPauseContainer = view.findViewById<View>(R.id.play_pause_container)
    // This is looked up inside playPauseContainer, so it is the container's own label, not the
    // title field found from the whole view.
    private val playPauseStateText = playPauseContainer.findViewById<TextView>(R.id.header_title)
    private val bottomDivider = view.findViewById<View>(R.id.item_divider_bottom)
    private val helpHintContainer = view.findViewById<View>(R.id.help_hint_container)
    // Scoped to the hint container, like hintDescription below, so these ids resolve inside the
    // hint layout.
    private val hintTitle = helpHintContainer.findViewById<TextView>(R.id.title)
    private val hintDescription = helpHintContainer.findViewById<TextView>(R.id.message)

    // Stays null until the first bind. While it is null, clicks and the artist link do nothing.
    private var currentTrack: MusicTrack? = null
    // Reused across binds and cleared at the start of each one.
    private val artistBuilder = SpannableStringBuilder()
    // Shared with linkParams. Its track is reset on every bind before the description is parsed,
    // so timecode clicks refer to the bound episode.
    private val timeCodeClickListener = PodcastTimeCodeClickListener(view.context,
        contract.getPlayerModel())
    private val launchContext =
        MusicPlaybackLaunchContext.PODCAST_EPISODE.withFlags(128)
    private val linkParams = LinkParserParams().apply { setFlags(907) }

    // Reads currentTrack at click time, so it opens the owner of whichever track was bound last.
    // It opens PodcastFragment when the podcasts page feature is enabled, and the owner's profile
    // otherwise.
    private val artistLinkSpan = LinkSpan(object : ClickableLinkSpan.LinkClickListener {
        override fun onLinkClick(link: AwayLink) {
            currentTrack?.let {
                if (FeatureManager.isEnabled(Features.Type.FEATURE_PODCASTS_PAGE)) {
                    val builder = PodcastFragment.Builder(it.ownerId)
                    builder.setLaunchContext(MusicPlaybackLaunchContext.PODCAST_EPISODE)
                    builder.open(view.context)
                } else {
                    ProfileFragmentBuilder(it.ownerId).open(view.context)
                }
            }
        }
    })

    init {
        // Registered in init so the player subscription follows window attachment rather than
        // binding, which can happen while the view is detached.
        itemView.addOnAttachStateChangeListener(this)
        description.setCanShowMessageOptions(true)
        description.setTextIsSelectable(true)

        playPause.setOnClickListener(this)
        playPauseContainer.setOnClickListener(this)
        artistLinkSpan.setClickable(true)
        helpHintContainer.setOnClickListener(this)
    }

    private val playerListener = object : PlayerListenerAdapter() {
        override fun onPlayStateChanged(playState: PlayState?, trackInfo: TrackInfo?) {
            // True only when the player's track equals the bound track. If another track is
            // playing, this header shows the play state.
            val isThisTrack = trackInfo?.getTrack() != null &&
                    currentTrack == trackInfo.getTrack()
            setPlaying(isThisTrack && playState == PlayState.PLAYING)
            updateTime(playState, trackInfo)
        }

        override fun onTrackChanged(trackInfo: TrackInfo?) {
            updateTime(contract.getPlayerModel().getPlayState(), trackInfo)
        }

        // The time text comes from one of two sources. If the player is not on this track, or its
        // duration is not yet above zero, the track's own data is used. For example, a duration of
        // 1800 seconds becomes 1,800,000 ms, and the position is the episode's saved played
        // position, or 0. Otherwise the player's duration is used. The position is the player's
        // live position while PLAYING or PAUSED, and for other states it is the saved position,
        // falling back to the player's.
        private fun updateTime(playState: PlayState?, trackInfo: TrackInfo?) {
            val duration: Long
            val position: Long

            val fromPlayer = trackInfo?.getTrack() != null && currentTrack == trackInfo.getTrack()
                    && trackInfo.getDuration() > 0
            if (!fromPlayer) {
                duration = (currentTrack?.duration?.times(1000L)) ?: 0L
                position = currentTrack?.episode?.getPlayedPosition() ?: 0L
            } else {
                duration = trackInfo!!.getDuration().toLong()
                position = when (playState) {
                    PlayState.PLAYING, PlayState.PAUSED -> trackInfo.getPosition().toLong()
                    else -> trackInfo.getTrack()?.episode?.getPlayedPosition()
                        ?: trackInfo.getPosition().toLong()
                }
            }

            val timeLabel = PodcastFormatter.format(AppContextHolder.context, duration, position)
            // Skips the assignment when the formatted text has not changed, since this runs on
            // every player callback.
            if (!TextUtils.equals(timeLabel, timeText.text)) {
                timeText.text = timeLabel
            }
        }
    }

    private fun setPlaying(isPlaying: Boolean) {
        val contentDesc = if (isPlaying) R.string.pause else R.string.play
        val drawable = if (isPlaying) R.drawable.ic_podcast_pause_rect_24
        else R.drawable.ic_podcast_play_rect_24

        // Without a context the method returns and the button keeps its previous look.
        with(itemView.context ?: return) {
            playPause.contentDescription = getString(contentDesc)
            playPause.background = ContextCompat.getDrawable(this, drawable)

            val stateText = if (isPlaying) R.string.casting_podcast else R.string.play_podcast
            playPauseStateText.text = getString(stateText)
        }
    }

    override fun bind(item: MusicTrack) {
        currentTrack = item
        with(item) {
            this@PodcastEpisodeHeaderViewHolder.thumb.setThumb(this.thumb)
            this@PodcastEpisodeHeaderViewHolder.title.text = Emoji.instance().replaceEmoji(this.title)
            explicitBadge.setVisible(isExplicit)

            // return@let leaves only this block, so the artist line, the player state and the hint
            // are still bound when the description is empty.
            this.episode?.let { episodeInfo ->
                //bind the description of the episode
                if (TextUtils.isEmpty(episodeInfo.getDescription())) {
                    descriptionTitle.setVisible(false)
                    description.setVisible(false)
                    bottomDivider.setVisible(false)
                    return@let
                }

                //search for timecodes etc.
                linkParams.setDuration(duration)
                timeCodeClickListener.setTrack(item, launchContext)
                linkParams.setTimeCodeClickListener(timeCodeClickListener)

                val formattedDescription =
                    Emoji.instance().replaceEmoji(LinkParser.parse(episodeInfo.getDescription(), linkParams))
                // The expansion state is read from the contract on each bind. When collapsed, the
                // first ExpandTextSpan in the truncated text, if any, is wired to
                // contract.expandDescription.
                val expandedDescription = if (contract.isDescriptionExpanded()) {
                    formattedDescription
                } else {
                    LinkParser.truncate(formattedDescription, true).apply {
                        this.takeIf { it is Spannable }?.let {
                            val spannableString = it as Spannable
                            spannableString.getSpans(0, it.length,
                                ExpandTextSpan::class.java)?.firstOrNull()?.apply {
                                setClickListener(View.OnClickListener { contract.expandDescription() })
                            }
                        }
                    }
                }
                // Leaves the current text untouched when the new description is equal to it.
                if (!TextUtils.equals(expandedDescription, description.text)) {
                    description.text = expandedDescription
                }

                descriptionTitle.setVisible(true)
                description.setVisible(true)
                bottomDivider.setVisible(true)
            }

            //artist and release date
            with(artistBuilder) {
                clear()
                if (!item.artistName.isNullOrEmpty()) {
                    append(item.artistName)
                    // The link span covers only the performer text, so the separator and the date
                    // that follow are not clickable.
                    setSpan(artistLinkSpan, 0, length, 0)
                }
                // The separator is added only after a performer. With a performer and a date the
                // line reads "performer · date"; with no performer it holds only the date.
                if (item.releaseDate > 0) {
                    if (length > 0) {
                        append("\u00A0\u00B7 ")
                    }
                    append(TimeUtils.formatDate(item.releaseDate.toInt()))
                }

                artist.text = artistBuilder
            }
        }

        //apply the current player state right away
        playerListener.onPlayStateChanged(contract.getPlayerModel().getPlayState(),
            contract.getPlayerModel().getTrackInfo())

        val hint = contract.getHint()
        // This runs after the description block, so it decides the divider's final visibility. The
        // divider is hidden when the hint shows and made visible otherwise, even if the
        // description hid it.
        if (contract.canShowHint() && hint != null) {
            bindHint(hint)
            helpHintContainer.setVisible(true)
            bottomDivider.setVisible(false)
        } else {
            helpHintContainer.setVisible(false)
            bottomDivider.setVisible(true)
        }
    }

    private fun bindHint(hint: Hint) {
        hintTitle.text = hint.getTitle()
        hintDescription.text = hint.getDescription()
        // The description line is hidden when the hint has no text.
        hintDescription.setVisible(!hint.getDescription().isNullOrEmpty())
    }

    override fun onClick(v: View?) {
        val track = currentTrack ?: return

        // Repeated taps are dropped after the null check, so nothing fires until a track is bound.
        if (isDoubleClick()) return

        when (v) {
            playPause, playPauseContainer -> onPlayClick.invoke(track)
            helpHintContainer -> handleHelpHintClick()
        }
    }

    private fun handleHelpHintClick() {
        val currentHint = contract.getHint() ?: return
        // Only the hint id "podcast:catalog_app" triggers an action. Any other id just falls
        // through.
        when(currentHint.getId()) {
            "podcast:catalog_app" -> openPodcastsCatalog()
        }
        // The hint is marked shown whatever its id, including ids with no action.
        HintsManager.markShown(currentHint.getId())
    }

    private fun openPodcastsCatalog() {
        // Without a context nothing is opened.
        val context = itemView.context ?: return
        LinkProcessor.open(context, "https://social.example/podcasts")
    }

    override fun onViewAttachedToWindow(v: View?) {
        // Subscribes only while attached. The matching removal on detach stops a detached or
        // recycled holder from receiving player callbacks.
        contract.getPlayerModel().addListener(playerListener, true)
    }

    override fun onViewDetachedFromWindow(v: View?) {
        contract.getPlayerModel().removeListener(playerListener)
    }
}
