/*
 * Shows a playlist's title as one bold row above a sheet's actions. The adapter has no row until
 * setItem is called and one row afterwards. A tap on that row reaches onPlaylistClick only when
 * headerAllowed is set.
 */
package com.vk.music.bottomsheets.playlist

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.dto.music.Playlist
import com.vk.music.bottomsheets.actions.MusicAction

/** The playlist's title row atop its sheet; when [headerAllowed], a tap opens the playlist. */
class PlaylistHeaderAdapter(private val listener: MusicAction.ActionListener<Playlist>, private val headerAllowed: Boolean) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var playlist: Playlist? = null

    fun setItem(playlist: Playlist) {
        this.playlist = playlist
        notifyDataSetChanged()
    }

    /**
     * The count is 0 before setItem and 1 after it, with no way back to 0.
     */
    override fun getItemCount() = if (playlist == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                setTypeface(typeface, Typeface.BOLD)
                setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
            }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val playlist = playlist ?: return
        (holder.itemView as TextView).text = playlist.title
        // When the header is not allowed, the row gets no click listener and taps on it do
        // nothing.
        if (headerAllowed) holder.itemView.setOnClickListener { listener.onPlaylistClick(playlist) }
    }
}
