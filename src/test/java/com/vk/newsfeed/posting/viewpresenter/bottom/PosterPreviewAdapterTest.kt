/*
 * Drives the poster strip of PostingActivity through its adapter and the views it lays out. The
 * strip has a leading placeholder tile, one tile per POSTERS entry, an optional add button at
 * position 1, and a title TextView. That title reports each newly selected poster as "Poster N:
 * name". Every field is set at construction, and JUnit makes a new instance per test method, so
 * each test starts from a fresh activity. tile() lays out and idles again before each lookup, so
 * holders reflect the adapter's latest changes.
 */
package com.vk.newsfeed.posting.viewpresenter.bottom

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.newsfeed.posting.PostingActivity
import com.vk.newsfeed.posting.dto.PosterPreviewItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PosterPreviewAdapterTest {

    private val activity = Robolectric.buildActivity(PostingActivity::class.java).setup().get()
    private val adapter = activity.posterAdapter
    private val list = findRecycler(activity.window.decorView)
    private val title = findTitle(activity.window.decorView)

    /**
     * Depth-first search for the first RecyclerView. A leaf that is not one fails the ViewGroup
     * cast, and a branch with no match fails first(). runCatching turns both failures into null,
     * so the search moves on to the next child.
     */
    private fun findRecycler(v: View): RecyclerView = if (v is RecyclerView) v
        else (0 until (v as android.view.ViewGroup).childCount).mapNotNull { runCatching { findRecycler(v.getChildAt(it)) }.getOrNull() }.first()

    /**
     * The same search, returning the first TextView in depth-first order.
     */
    private fun findTitle(v: View): TextView = if (v is TextView) v
        else (0 until (v as android.view.ViewGroup).childCount).mapNotNull { runCatching { findTitle(v.getChildAt(it)) }.getOrNull() }.first()

    /**
     * A 2000-wide exact layout followed by idling gives the tested positions a view holder; a
     * position without one makes the !! throw.
     */
    private fun tile(position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 2000, 200)
        ShadowLooper.idleMainLooper()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * True when the tile's first child, drawn over the poster, is visible.
     */
    private fun overlayShown(position: Int) = (tile(position) as FrameLayout).getChildAt(0).visibility == View.VISIBLE

    @Test
    fun placeholderThenPostersAndATapSelectsOneAndReportsIt() {
        // One item ahead of the posters: the placeholder at position 0.
        assertEquals(1 + PostingActivity.POSTERS.size, adapter.itemCount)
        val placeholder = (tile(0) as FrameLayout).getChildAt(0) as ImageView
        assertEquals("Add photo", placeholder.contentDescription)
        assertEquals("Green", tile(3).contentDescription)
        // the stock picture poster (id -2) takes the generic description
        assertEquals("Poster with a picture", tile(4).contentDescription)
        // With no add button shown, the reported number equals the tile's position, 4 here.
        tile(4).performClick()
        assertEquals("Poster 4: Poster with a picture", title.text)

        tile(2).performClick()
        assertEquals("Poster 2: Red", title.text)
        assertEquals(2, adapter.selectedPosition())
        assertTrue(overlayShown(2))
        assertFalse(overlayShown(1))

        // a repeat tap on the selected poster reports nothing
        title.text = ""
        // The title was cleared first, so any report from this tap would show as new text.
        tile(2).performClick()
        assertEquals("", title.text)

        tile(1).performClick()
        assertEquals("Poster 1: Blue", title.text)
        assertTrue(overlayShown(1))
        assertFalse(overlayShown(2))
    }

    @Test
    fun theAddButtonShiftsTheSelectionAndAddingAPosterHidesIt() {
        tile(3).performClick()
        // Showing the add button inserts an item at position 1, so Green's selection moves from 3
        // to 4.
        adapter.setFooterVisible(true)
        assertEquals(2 + PostingActivity.POSTERS.size, adapter.itemCount)
        assertEquals(4, adapter.selectedPosition())
        assertEquals("Add", tile(1).contentDescription)
        assertTrue(overlayShown(4))
        // data positions stay data positions behind two headers
        tile(2).performClick()
        // Tile 2 now holds Blue, and the report still numbers it 1, as without the add button.
        assertEquals("Poster 1: Blue", title.text)

        // POSTERS[0] is already present, so nothing is added.
        adapter.addItemIfAbsent(PostingActivity.POSTERS[0])
        assertEquals(2 + PostingActivity.POSTERS.size, adapter.itemCount)
        // The new poster is added while the add button goes away, so the count stays at two plus
        // POSTERS.size.
        adapter.addItemIfAbsent(PosterPreviewItem(7, 0, 0, null, true, "Grey"))
        assertEquals(2 + PostingActivity.POSTERS.size, adapter.itemCount)
        // Blue, picked at tile 2 above, moves back to position 1 once the add button is removed.
        assertEquals(1, adapter.selectedPosition())
        assertEquals("Grey", tile(5).contentDescription)
    }

    @Test
    fun aSecondTapBeforeTheNextLayoutReportsItsOwnPoster() {
        // Both tiles are fetched before either click, so the second click lands on a view obtained
        // before the first click's changes were laid out.
        val red = tile(2)
        val green = tile(3)
        red.performClick()
        green.performClick()
        assertEquals("Poster 3: Green", title.text)
        assertEquals(3, adapter.selectedPosition())
        assertTrue(overlayShown(3))
        assertFalse(overlayShown(2))
    }
}
