/*
 * Shows the titles from SCREENS in a ListView and starts the activity paired with the tapped
 * title. The tapped position is used directly as an index into SCREENS, so the adapter and the
 * click handler stay in step only because both read this one list.
 */
package com.vtosters.lite

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.vk.music.playlist.modern.MusicPlaylistActivity

/** The launcher: one entry per screen of the program; a tap opens that screen. */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        // Tags the list with LIST_TAG so it can be found by that tag in the view tree.
        list.tag = LIST_TAG
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, SCREENS.map { it.first })
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, SCREENS[position].second))
        }
        setContentView(list)
    }

    /**
     * Entries appear in the order of SCREENS, so adding or moving a pair there changes the
     * launcher with no other edit. LIST_TAG is a compile-time constant that can be used from Java
     * as well.
     */
    companion object {
        const val LIST_TAG = "screens"

        /** Title and screen of each entry. */
        val SCREENS: List<Pair<String, Class<out Activity>>> = listOf(
            "Posting" to com.vk.newsfeed.posting.PostingActivity::class.java,
            "Images" to ImagesActivity::class.java,
            "Messenger" to com.vtosters.lite.im.DialogsActivity::class.java,
            "Contacts" to com.vtosters.lite.im.ContactsActivity::class.java,
            "Attachments history" to com.vtosters.lite.im.AttachesHistoryActivity::class.java,
            "Messenger settings" to com.vtosters.lite.im.ImSettingsActivity::class.java,
            "Playlist" to MusicPlaylistActivity::class.java,
            "News feed" to com.vk.newsfeed.FeedActivity::class.java,
            "Video" to com.vk.libvideo.VideoActivity::class.java,
            "Podcast episode" to com.vk.music.podcasts.episode.PodcastEpisodeActivity::class.java,
            "Live" to com.vk.libvideo.live.LiveActivity::class.java,
        )
    }
}
