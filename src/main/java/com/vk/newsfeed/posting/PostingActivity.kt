/*
 * Builds the posting screen in code: a title line, a horizontal strip of poster tiles filled from
 * POSTERS, and a container holding the gallery attach fragment in the remaining height. The
 * activity is the poster adapter's click and action listener, so a tile tap rewrites the title,
 * and the add and placeholder actions open the gallery's album picker. As the attach resulter it
 * receives the gallery's result intent, shows how many files it carries and sets that intent as
 * the activity result.
 */
package com.vk.newsfeed.posting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.AttachResulter
import com.vk.core.util.ItemClickListener
import com.vk.core.util.Screen
import com.vk.newsfeed.posting.attachments.gallery.PostingAttachGalleryFragment
import com.vk.newsfeed.posting.attachments.gallery.PostingAttachGalleryPresenter
import com.vk.newsfeed.posting.dto.PosterPreviewItem
import com.vk.newsfeed.posting.viewpresenter.bottom.PosterPreviewAdapter
import com.vtosters.lite.R

/**
 * The posting screen: the poster picker over the gallery attach screen. A picked poster and the
 * attached files are reported in the title line; the attached files are also the screen's result.
 * The placeholder and add tiles open the album picker for a poster picture.
 */
class PostingActivity : FragmentActivity(), ItemClickListener<PosterPreviewItem>, PosterPreviewAdapter.PosterActionListener, AttachResulter {

    lateinit var posterAdapter: PosterPreviewAdapter
        private set
    private lateinit var title: TextView
    lateinit var gallery: PostingAttachGalleryFragment
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = TextView(this).apply { text = "Posters" }
        posterAdapter = PosterPreviewAdapter(this, this)
        POSTERS.forEach { posterAdapter.addItemIfAbsent(it) }
        val posters = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = posterAdapter
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(posters, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Screen.dp(64)))
            // The poster strip is a fixed 64 dp high, and the gallery container gets height 0 with
            // weight 1, so it takes all the height left below.
            addView(FrameLayout(context).apply { id = GALLERY_ID }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        // After a configuration change the fragment manager already holds the gallery under
        // GALLERY_ID, so that fragment is reused and no second one is added. commitNow attaches a
        // new fragment at once, so gallery can be used as soon as onCreate returns.
        gallery = supportFragmentManager.findFragmentById(GALLERY_ID) as? PostingAttachGalleryFragment
            ?: PostingAttachGalleryFragment().also { supportFragmentManager.beginTransaction().add(GALLERY_ID, it).commitNow() }
    }

    override fun onItemClick(item: PosterPreviewItem, position: Int) {
        // A stock-picture poster has no description of its own: it takes the picker's generic one.
        val description = if (item.id == -2 || item.type != 0) getString(R.string.poster_pick_image_content_description) else item.description
        // Positions are zero-based, so a tap on the first tile reads Poster 1 followed by its
        // description.
        title.text = "Poster ${position + 1}: $description"
    }

    override fun onAddClick() {
        gallery.openAlbumPicker()
    }

    override fun onPlaceholderClick() {
        gallery.openAlbumPicker()
    }

    override fun onAttachResult(intent: Intent) {
        val files = intent.getParcelableArrayListExtra<android.net.Uri>(PostingAttachGalleryPresenter.RESULT_FILES)
        // A missing file list counts as zero and shows Attached: 0.
        title.text = "Attached: ${files?.size ?: 0}"
        // The gallery's intent is passed on unchanged, so the caller of this activity reads the
        // same result_files extra.
        setResult(RESULT_OK, intent)
    }

    companion object {
        /**
         * Generated once per process, so the container created in onCreate and the fragment lookup
         * there use the same id.
         */
        private val GALLERY_ID = View.generateViewId()

        /** The plain colour posters that the picker offers. */
        val POSTERS = listOf(
            PosterPreviewItem(1, 0, Color.parseColor("#FF5181B8"), null, true, "Blue"),
            PosterPreviewItem(2, 0, Color.parseColor("#FFE64646"), null, true, "Red"),
            PosterPreviewItem(3, 0, Color.parseColor("#FF4BB34B"), null, true, "Green"),
            PosterPreviewItem(-2, 1, Color.WHITE, null, true, null)
        )
    }
}
