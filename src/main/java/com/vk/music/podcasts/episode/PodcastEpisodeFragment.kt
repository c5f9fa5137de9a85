/*
 * Loads a podcast owner's episodes once the view exists and shows one of them in a header view
 * holder inside a scroll view. The header stays invisible until an episode is bound. The Builder
 * opens PodcastEpisodeActivity with owner_id, id and optionally track_code, and the activity hands
 * these on as this fragment's arguments. The header calls togglePlayback from its play control and
 * reads the player and the description state through the screen contract. expandDescription sets
 * the flag, then rebinds the same episode so the header redraws.
 */
package com.vk.music.podcasts.episode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.vk.api.podcasts.PodcastsGetEpisodes
import com.vk.core.util.ToastUtils
import com.vk.dto.hints.Hint
import com.vk.dto.music.MusicTrack
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerModel
import com.vk.music.podcasts.episode.d.PodcastEpisodeHeaderViewHolder
import com.vk.navigation.Navigator
import com.vtosters.lite.R
import io.reactivex.disposables.CompositeDisposable

/** A podcast episode's page: the episode's header (of the episode given, else the newest), played through the app's player. */
class PodcastEpisodeFragment : Fragment(), PodcastEpisodeScreenContract {
    class Builder(ownerId: Int, id: Int) : Navigator("com.vk.music.podcasts.episode.PodcastEpisodeActivity") {
        init {
            args.putInt("owner_id", ownerId)
            args.putInt("id", id)
        }

        fun setTrackCode(trackCode: String?) = apply { args.putString("track_code", trackCode) }
    }

    private val disposables = CompositeDisposable()
    private var descriptionExpanded = false
    private lateinit var header: PodcastEpisodeHeaderViewHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.music_podcast_episode_header, container, false)
        // Hidden so that an empty header is not seen before an episode arrives, or at all when
        // loading fails.
        view.visibility = View.INVISIBLE
        header = PodcastEpisodeHeaderViewHolder(view, this) { togglePlayback(it) }
        return ScrollView(requireContext()).apply { addView(view) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing arguments give 0. An id of 0 means no particular episode is asked for.
        val ownerId = arguments?.getInt("owner_id") ?: 0
        val id = arguments?.getInt("id") ?: 0
        // The first episode whose id matches is shown. With id 0 that is simply the first in the
        // list, e.g. id 0 over episodes [7, 5] shows 7.
        disposables.add(PodcastsGetEpisodes(ownerId).toUiObservable().subscribe({ episodes ->
            val episode = episodes.firstOrNull { id == 0 || it.id == id }
            // No match, which includes an empty list, shows the error toast and leaves the header
            // hidden.
            if (episode == null) {
                ToastUtils.show(R.string.error)
            } else {
                header.bind(episode, 0)
                header.itemView.visibility = View.VISIBLE
            }
        }, { ToastUtils.show(R.string.error) }))
    }

    override fun onDestroyView() {
        // Drops the pending request so that its callback cannot bind a header whose view is gone.
        disposables.clear()
        super.onDestroyView()
    }

    /** Pauses or resumes the episode when the player has it, else plays it. */
    private fun togglePlayback(track: MusicTrack) {
        val player = getPlayerModel()
        when {
            // Compared with the track's equals. Any other current track, or none, makes the player
            // start this one with the podcast episode launch context.
            player.getCurrentTrack() != track -> player.play(track, null, MusicPlaybackLaunchContext.PODCAST_EPISODE)
            player.getPlayState() == PlayState.PLAYING -> player.pause()
            else -> player.resume()
        }
    }

    override fun getPlayerModel(): PlayerModel = Music.Models.instance.getPlayerModel()

    override fun isDescriptionExpanded() = descriptionExpanded

    override fun expandDescription() {
        descriptionExpanded = true
        // Rebinds only when an episode has already been bound. Before loading finishes, the flag
        // is only kept for the first bind.
        header.boundItem?.let { header.bind(it, 0) }
    }

    /** The server gives this program no help hints. */
    override fun getHint(): Hint? = null

    override fun canShowHint() = false
}
