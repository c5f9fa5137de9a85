/*
 * Checks which of the four header buttons the playlist buttons holder shows for a given owner,
 * follow state and orientation, and that a tap reaches the click listener. One holder is built per
 * test instance. Its dispatcher stores the registered listener in configListener, and its click
 * listener appends ids to clicks. Each test signs a user in, binds PlaylistScreenData, then
 * compares visible() and clicks. The rotation test calls the stored listener directly to act as a
 * configuration change.
 */
package com.vk.music.playlist.modern.holders

import android.content.res.Configuration
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.vk.bridges.AuthBridge
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import com.vk.music.playlist.modern.PlaylistScreenData
import com.vk.music.playlist.modern.holders.buttons.MusicPlaylistButtonsHolder
import com.vk.music.playlist.modern.listeners.OnConfigChangedDispatcher
import com.vk.music.playlist.modern.listeners.OnConfigChangedListener
import com.vtosters.lite.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MusicPlaylistButtonsHolderTest {

    /**
     * Ids that the holder's click listener received, in tap order.
     */
    private val clicks = ArrayList<Int>()
    /**
     * Stays null until the holder registers itself, so the rotation test's !! throws if no
     * listener was added before that point.
     */
    private var configListener: OnConfigChangedListener? = null
    /**
     * The parent is a FrameLayout in a context with an AppCompat light theme, and the trailing
     * false is passed as is.
     */
    private val holder = MusicPlaylistButtonsHolder(
            FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light)),
            object : OnConfigChangedDispatcher {
                override fun addListener(listener: OnConfigChangedListener) {
                    configListener = listener
                }
            },
            object : IdClickListener<Any> {
                override fun onClick(id: Int, item: Any?) {
                    clicks += id
                }
            }, false)

    /**
     * Playlist id 5 with count 3. When followed is true, a PlaylistLink(9, 1) is attached, and the
     * bind below then shows the unfollow button.
     */
    private fun playlist(ownerId: Int, followed: Boolean = false) = Playlist(JSONObject().put("id", 5).put("owner_id", ownerId).put("count", 3))
            .also { if (followed) it.link = PlaylistLink(9, 1) }

    /**
     * Filters the four ids in this fixed order, so the assertions can compare exact lists.
     */
    private fun visible() = listOf(R.id.listen_all_btn, R.id.follow_edit_btn, R.id.unfollow_edit_btn, R.id.download_btn)
            .filter { holder.itemView.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun buttonsFollowOwnerAndFollowedState() {
        // User 1 is signed in and the playlists below belong to owner 2, so they are someone
        // else's.
        AuthBridge.get().signIn(1)
        holder.bind(PlaylistScreenData(playlist(2), orientation = Configuration.ORIENTATION_PORTRAIT), 0)
        // A foreign playlist that is not followed, in portrait, shows only listen and follow.
        assertEquals(listOf(R.id.listen_all_btn, R.id.follow_edit_btn), visible())
        holder.bind(PlaylistScreenData(playlist(2, followed = true), orientation = Configuration.ORIENTATION_PORTRAIT), 0)
        // Once it is followed, follow gives way to unfollow and download appears.
        assertEquals(listOf(R.id.listen_all_btn, R.id.unfollow_edit_btn, R.id.download_btn), visible())
        holder.itemView.findViewById<View>(R.id.unfollow_edit_btn).performClick()
        // Exactly one click is recorded, carrying the tapped button's id.
        assertEquals(listOf(R.id.unfollow_edit_btn), clicks)
        holder.bind(PlaylistScreenData(playlist(2), orientation = Configuration.ORIENTATION_LANDSCAPE), 0)
        // In landscape all four buttons are hidden.
        assertEquals(emptyList<Int>(), visible())
    }

    @Test
    fun rotationRebindsWithoutAnimation() {
        AuthBridge.get().signIn(1)
        // The owner matches signed-in user 1, and the playlist is bound in landscape with
        // animateChanges set.
        holder.bind(PlaylistScreenData(playlist(1), animateChanges = true, orientation = Configuration.ORIENTATION_LANDSCAPE), 0)
        // Rotates to portrait through the stored listener. visibility is checked right away
        // without advancing any clock, so the rebind must apply the own-playlist buttons at once.
        configListener!!.onConfigurationChanged(Configuration().apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertEquals(listOf(R.id.listen_all_btn, R.id.unfollow_edit_btn, R.id.download_btn), visible())
    }
}
