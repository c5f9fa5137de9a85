/*
 * Collects the artists of a track, video or playlist, then either opens one of them directly or
 * lets the user pick one from a bottom sheet. The companion's showFor helpers build the artist
 * list, main artists first and featured ones after, and pass it to show. show drops artists that
 * have neither a page nor search support, then chooses between the picker, opening the single
 * artist left, a search by a fallback name, or an error toast. Each picker row is a text row with
 * a themed, tinted icon. Clicking a row runs the builder's selection callback and closes the
 * sheet, and openArtist then opens either an artist page or a search.
 */
package com.vk.music.artists.chooser

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.vk.core.extensions.setStartDrawable
import com.vk.core.extensions.simpleTag
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.util.getTintedDrawable
import com.vk.core.utils.VideoFormatter
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.dto.music.Artist
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.medianative.R
import com.vk.music.fragment.MusicFragment
import com.vk.music.fragment.menu.ExpandBottomSheetOnShowListener
import com.vk.music.search.MusicSearchFragment
import com.vk.music.stats.MusicStatsRefer
import com.vk.music.view.adapter.ItemAdapter
import com.vk.music.view.adapter.ItemViewHolder
import com.vk.music.view.adapter.ViewRefs

class MusicArtistSelector : ListItemSelectorBottomSheet<Artist>() {
    companion object {
        @JvmStatic
        fun showForTrack(
            activity: Activity,
            track: MusicTrack?,
            refer: MusicStatsRefer
        ) {
            // A null track does nothing: there is no sheet, no navigation and no toast.
            if (track != null) {
                // Main artists are added before featured ones, which is the order the rows appear
                // in the picker.
                val artists = mutableListOf<Artist>()
                artists.addAll(track.mainArtists ?: emptyList())
                artists.addAll(track.featuredArtists ?: emptyList())
                // artistName is passed as the fallback so that a search can still open when no
                // listed artist passes the filter in show.
                show(activity, artists, track.artistName, refer)
            }
        }

        fun showForVideo(activity: Activity, video: VideoFile?, refer: MusicStatsRefer) {
            // Videos that are not MusicVideoFile are ignored without any feedback.
            if (video != null && video is MusicVideoFile){
                val artists = mutableListOf<Artist>()
                // At most one artist comes from VideoFormatter.getArtist, so this path never
                // reaches the picker, which needs two or more artists. Because no fallback name is
                // passed, it either opens that artist or shows the error toast.
                VideoFormatter.getArtist(video)?.also {
                    artists.add(it)
                }

                show(activity, artists, null, refer)
            }
        }

        /**
         * Unlike showForVideo, this reads the video's own main and featured lists, so several
         * artists can lead to the picker.
         */
        fun showForMusicVideo(activity: Activity, video: VideoFile?, refer: MusicStatsRefer) {
            if (video != null && video is MusicVideoFile) {
                val artists = mutableListOf<Artist>()
                artists.addAll(video.mainArtists ?: emptyList())
                artists.addAll(video.featuredArtists ?: emptyList())
                show(activity, artists, null, refer)
            }
        }

        fun showForPlaylist(activity: Activity, playlist: Playlist?, refer: MusicStatsRefer) {
            if (playlist != null) {
                val artists = mutableListOf<Artist>()
                artists.addAll(playlist.mainArtists ?: emptyList())
                artists.addAll(playlist.featuredArtists ?: emptyList())
                show(activity, artists, playlist.artistName, refer)
            }
        }

        fun show(activity: Activity, artists: List<Artist>?, fallbackName: String?, refer: MusicStatsRefer) {
            // Keeps only artists that openArtist can act on, meaning those with a page or those
            // that are searchable. A null list stays null. Example: [A with a page, B with
            // neither, C searchable] becomes [A, C], so the picker shows two rows.
            val candidates = artists?.filterTo(ArrayList()) {
                it.hasPage() || it.isSearchable()
            }
            // An activity that is not an AppCompatActivity gets nothing at all, not even the error
            // toast.
            if (activity is AppCompatActivity) {
                // Two or more candidates show the picker. Exactly one candidate is opened directly
                // without asking the user.
                if (candidates != null && candidates.size > 1) {
                    val builder =
                        ListItemSelectorBottomSheet.Builder<Artist>(tag) { MusicArtistSelector() }
                    builder.setItems(candidates)
                    // The chosen artist is routed through openArtist with the same refer that show
                    // received.
                    builder.setOnSelected {
                        openArtist(activity, it, refer)
                    }
                    builder.show(activity)
                } else {
                    if (candidates?.isNotEmpty() == true) {
                        openArtist(activity, candidates[0], refer)
                    } else if (fallbackName != null && fallbackName.isNotEmpty()){
                        openSearch(activity, fallbackName)
                    } else {
                        ToastUtils.show(R.string.error)
                    }
                }
            }
        }

        /**
         * An artist with a page opens MusicFragment by its id and passes refer's value. Any other
         * artist survived the filter only by being searchable, so a search for its name opens
         * instead.
         */
        private fun openArtist(context: Context, artist: Artist, refer: MusicStatsRefer) {
            if (artist.hasPage()) {
                MusicFragment.Builder().also {
                    it.setId(artist.getId())
                    it.setRefer(refer.value)
                }.open(context)
            } else {
                openSearch(context, artist.name)
            }
        }

        private fun openSearch(context: Context, query: String) {
            MusicSearchFragment.Builder().also {
                it.setQuery(query)
            }.open(context)
        }

        /**
         * Every picker built in show uses this same tag.
         */
        val tag = ListItemSelectorBottomSheet.Companion.simpleTag()
    }

    /**
     * Builds the row adapter for the given view type. The root of each inflated row is used as the
     * row's TextView.
     */
    override fun createAdapter(viewType: Int): ItemAdapter<Artist> {
        return ItemAdapter.Builder<Artist>(LayoutInflater.from(context))
            .setLayoutRes(R.layout.music_bottom_sheet_artist_selector_item)
            .setViewHolderFactory(object : ItemViewHolder.Factory<Artist> {
                override fun createRefs(view: View): ViewRefs {
                    val viewRefs = ViewRefs()
                    // The icon and its tint colour both depend on MilkshakeHelper.isEnabled. When
                    // it is enabled, the 24 icon is paired with dialog_divider_color; otherwise
                    // the outline 28 icon is paired with separator_transparent.
                    val drawableResId = if (MilkshakeHelper.isEnabled()) {
                        R.drawable.ic_user_24
                    } else {
                        R.drawable.ic_user_outline_28
                    }
                    val colorResId = if (MilkshakeHelper.isEnabled()) {
                        R.attr.dialog_divider_color
                    } else {
                        R.attr.separator_transparent
                    }
                    (view as? TextView)?.also {
                        it.setStartDrawable(view.context.getTintedDrawable(drawableResId, colorResId))
                    }

                    // Registers the root view so that refs.get<TextView>() in bind can find it.
                    viewRefs.put(view)

                    return viewRefs
                }

                override fun bind(refs: ViewRefs, item: Artist, position: Int) {
                    val artistText = refs.get<TextView>()
                    // Artists with a page use artist_bottom_sheet and all others use
                    // artist_page_bottom_sheet, both formatted with the name. If the fragment has
                    // no context, the text is set to null.
                    artistText.text = if (item.hasPage()) {
                        context?.getString(R.string.artist_bottom_sheet, item.name)
                    } else {
                        context?.getString(R.string.artist_page_bottom_sheet, item.name)
                    }
                    // When itemsList is null, the size counts as 1. The last row gets an 8dp top
                    // margin and the first row an 8dp bottom margin. Example: with 3 items, row 2
                    // gets the top margin, row 0 the bottom margin and row 1 neither. Because the
                    // last-row check runs first, a one-item list gets only the top margin.
                    val listSize = itemsList?.size ?: 1
                    if (position == listSize - 1) {
                        // last item
                        val layoutParams = artistText.layoutParams as RecyclerView.LayoutParams
                        layoutParams.topMargin = Screen.dp(8)
                        artistText.requestLayout()
                    } else if (position == 0) {
                        // first item
                        val layoutParams = artistText.layoutParams as RecyclerView.LayoutParams
                        layoutParams.bottomMargin = Screen.dp(8)
                        artistText.requestLayout()
                    }
                }

            })
            .setClickListener(object : ItemViewHolder.ClickListener<Artist> {
                override fun onItemClick(v: View, item: Artist, position: Int) {
                    // The selection callback may be null, in which case a click only closes the
                    // sheet. Otherwise the callback runs before dismiss.
                    itemClickedFunc?.invoke(item)
                    dismiss()
                }
            })
            .setViewType(viewType)
            .build()
    }

    /**
     * Attaches ExpandBottomSheetOnShowListener to the dialog built by the superclass before that
     * dialog is returned.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        ExpandBottomSheetOnShowListener.install(dialog)
        return dialog
    }
}
