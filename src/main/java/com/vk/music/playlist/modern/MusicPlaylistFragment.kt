/*
 * Builds the playlist screen in code: a title, a More button and a list whose first row is a
 * buttons holder and whose other rows are tracks. onCreate creates a presenter with a playlist
 * model keyed by this class and the playlist's uniqueId(). The presenter calls back through the
 * view methods here. A PaginationHelper over the presenter reloads when the view is created and
 * asks for later pages as the list scrolls to its end. Subscriptions handed over through
 * addDisposable live until onDestroy, while the presenter hears of view teardown in onDestroyView.
 * Configuration changes are passed on to registered listeners.
 */
package com.vk.music.playlist.modern

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.IdClickListener
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import com.vk.lists.PaginationHelper
import com.vk.music.bottomsheets.playlist.PlaylistBottomSheet
import com.vk.music.bottomsheets.playlist.PlaylistBottomSheetModelImpl
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet
import com.vk.music.bottomsheets.track.MusicTrackBottomSheetModel
import com.vk.music.common.BoomApp
import com.vk.music.common.Music
import com.vk.music.fragment.EditPlaylistFragment
import com.vk.music.model.MusicTrackModel
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.playlist.modern.holders.buttons.MusicPlaylistButtonsHolder
import com.vk.music.playlist.modern.listeners.OnConfigChangedDispatcher
import com.vk.music.playlist.modern.listeners.OnConfigChangedListener
import com.vk.music.stats.MusicStatsTracker
import com.vtosters.lite.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** The playlist screen: header, the buttons row and the tracks, paged; "More" opens the playlist's sheet. */
class MusicPlaylistFragment : Fragment(), MusicPlaylistContractView, MusicPlaylistContract, OnConfigChangedDispatcher,
        IdClickListener<Any> {

    /** Opens the screen of [playlist]. */
    class Builder(private val playlist: Playlist) {
        fun open(context: Context) {
            val intent = Intent(context, MusicPlaylistActivity::class.java).putExtra(ARG_PLAYLIST, playlist)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, or Android throws.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val disposables = CompositeDisposable()
    private val configListeners = ArrayList<OnConfigChangedListener>()
    private lateinit var presenter: MusicPlaylistContractPresenter
    private lateinit var pagination: PaginationHelper
    private lateinit var title: TextView
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val playlist = requireArguments().getSerializable(ARG_PLAYLIST) as Playlist
        // The key joins the class name with uniqueId(), so it differs for each playlist.
        val model = ModernPlaylistModel(MusicPlaylistFragment::class.java.name + playlist.uniqueId(), playlist)
        // The presenter gets this fragment both as its view and as the holder of its
        // subscriptions, plus the shared player.
        presenter = MusicPlaylistContractPresenter(this, playlist, null, this, Music.Models.instance.getPlayerModel(), model,
                BoomApp(), MusicStatsTracker())
        pagination = PaginationHelper(presenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // Screen.dp turns dp into pixels: 16 dp of side padding and 12/4 dp above and below.
        title = TextView(context).apply { textSize = 20f; setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(4)) }
        val more = Button(context).apply {
            setText(R.string.music_more)
            setOnClickListener { showPlaylistSheet() }
        }
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MusicPlaylistFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                    // itemCount counts the buttons row, so with 20 tracks the last index is 20,
                    // and the check fires once row 20 shows.
                    val last = (view.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    val rows = this@MusicPlaylistFragment.adapter
                    // One page at a time: the next is asked for once the last one has come
                    if (rows.hasMore && last >= rows.itemCount - 1) {
                        // Cleared before loading, so scroll events that come before the reply do
                        // not ask again. setTracks sets it again from the reply.
                        rows.hasMore = false
                        pagination.loadNext()
                    }
                }
            })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(more)
            // Height 0 with weight 1 lets the list fill whatever the title and button leave.
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter is readied before paging starts.
        presenter.onViewReady()
        pagination.reload()
    }

    override fun onDestroyView() {
        // The presenter hears of teardown before the view goes. Subscriptions in disposables
        // outlive the view until onDestroy.
        presenter.onDestroyView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // After dispose, any disposable added through addDisposable is disposed at once.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configListeners.forEach { it.onConfigurationChanged(newConfig) }
    }

    /**
     * Registered listeners are never removed and hear every configuration change while the
     * fragment lives.
     */
    override fun addListener(listener: OnConfigChangedListener) {
        configListeners.add(listener)
    }

    override fun addDisposable(disposable: Disposable?) {
        disposable?.let { disposables.add(it) }
    }

    override fun onClick(id: Int, item: Any?) {
        // Button ids from the buttons holder go to the presenter; any other id is ignored.
        when (id) {
            R.id.listen_all_btn, R.id.edit_btn -> presenter.playAll()
            R.id.follow_edit_btn, R.id.unfollow_edit_btn -> presenter.onMainAction()
        }
    }

    private fun showPlaylistSheet() {
        // Nothing opens while the presenter has no playlist.
        val playlist = presenter.currentPlaylist() ?: return
        PlaylistBottomSheet(playlist, PlaylistBottomSheetModelImpl(playlist, presenter.playlistModel, presenter.playerModel(),
                presenter.playbackLaunchContext())).show(requireActivity())
    }

    private fun showTrackSheet(track: MusicTrack) {
        // The identity function maps the shown item to its track. The track model gets the current
        // playlist, so removal rights follow that playlist.
        val model = MusicTrackBottomSheetModel<MusicTrack>({ it }, presenter.playbackLaunchContext(), presenter.currentPlaylist(), false,
                MusicTrackModel(presenter.currentPlaylist()), BoomApp(), presenter.playerModel())
        MusicTrackBottomSheet(model, track).show(requireActivity() as AppCompatActivity)
    }

    override fun showPlaylist(data: PlaylistScreenData, player: PlayerModel) {
        val playlist = data.header
        // The title reads "title · count", using the playlist's own track count rather than the
        // rows loaded.
        title.text = playlist.title + " · " + playlist.trackCount
        adapter.header = data
        // Tracks in the data replace the list only when updateTracks is set and a list is present,
        // keeping the current hasMore. Otherwise only the buttons row at position 0 is redrawn.
        if (data.updateTracks && data.tracks != null) adapter.setTracks(data.tracks, adapter.hasMore, true) else adapter.notifyItemChanged(0)
    }

    override fun showTracks(tracks: List<MusicTrack>, hasMore: Boolean, fromScratch: Boolean) = adapter.setTracks(tracks, hasMore, fromScratch)

    override fun onPlaylistRemoved() {
        // A removed playlist closes the hosting activity, not just this fragment.
        activity?.finish()
    }

    override fun onPlaylistAdded(details: PlaylistLink) {}

    override fun onPlaylistChanged(details: PlaylistLink) {}

    /**
     * After an edit, paging starts again from the first page.
     */
    override fun onPlaylistEdited() = pagination.reload()

    override fun onError() = ToastUtils.show(R.string.error)

    override fun openEditor(playlist: Playlist, tracks: List<MusicTrack>, editMode: Boolean) =
            EditPlaylistFragment.Builder().setPlaylist(playlist).open(requireContext())

    /** Row 0: the buttons; then one row a track (a tap plays it, "More" opens its sheet). */
    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Null until the first showPlaylist; until then the buttons row binds nothing.
        var header: PlaylistScreenData? = null
        // True while the server has more pages; the scroll listener reads and clears it.
        var hasMore = false
        private val tracks = ArrayList<MusicTrack>()

        fun setTracks(list: List<MusicTrack>, hasMore: Boolean, fromScratch: Boolean) {
            // fromScratch drops the loaded tracks; otherwise the page is appended, so 20 tracks
            // and then 20 more gives 40.
            if (fromScratch) tracks.clear()
            tracks.addAll(list)
            this.hasMore = hasMore
            // The whole list is rebound, buttons row included.
            notifyDataSetChanged()
        }

        // The extra row is the buttons holder, so an empty playlist still shows the buttons.
        override fun getItemCount() = tracks.size + 1

        // View type 0 is the buttons row; type 1 is a track row.
        override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                if (viewType == 0) {
                    // The fragment serves as both the click listener and the configuration
                    // dispatcher for the buttons holder.
                    MusicPlaylistButtonsHolder(parent, this@MusicPlaylistFragment, this@MusicPlaylistFragment, false)
                } else {
                    // A track row is 48 dp high: a text view filling the width, then a More
                    // button.
                    object : RecyclerView.ViewHolder(LinearLayout(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(48))
                        addView(TextView(context).apply { setPadding(Screen.dp(16), 0, 0, 0) },
                                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply { gravity = android.view.Gravity.CENTER_VERTICAL })
                        addView(Button(context).apply { setText(R.string.music_more) })
                    }) {}
                }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is MusicPlaylistButtonsHolder) {
                header?.let { holder.bind(it, position) }
                return
            }
            // position - 1 skips the buttons row, so list position 1 is track 0.
            val track = tracks[position - 1]
            val row = holder.itemView as LinearLayout
            (row.getChildAt(0) as TextView).apply {
                text = track.toString()
                gravity = android.view.Gravity.CENTER_VERTICAL
                // Click listeners are set at each bind because a recycled row may show a different
                // track.
                setOnClickListener { presenter.playTrack(track) }
            }
            // The row's second child is its More button, which opens the sheet for this row's
            // track.
            row.getChildAt(1).setOnClickListener { showTrackSheet(track) }
        }
    }

    companion object {
        const val ARG_PLAYLIST = "playlist"
    }
}
