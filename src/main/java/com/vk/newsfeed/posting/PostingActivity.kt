package com.vk.newsfeed.posting

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.ItemClickListener
import com.vk.core.util.Screen
import com.vk.newsfeed.posting.dto.PosterPreviewItem
import com.vk.newsfeed.posting.viewpresenter.bottom.PosterPreviewAdapter

/** The posting screen: the poster picker; a picked poster is reported in the title line. */
class PostingActivity : Activity(), ItemClickListener<PosterPreviewItem>, PosterPreviewAdapter.PosterActionListener {

    lateinit var posterAdapter: PosterPreviewAdapter
        private set
    private lateinit var title: TextView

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
        })
    }

    override fun onItemClick(item: PosterPreviewItem, position: Int) {
        title.text = "Poster ${position + 1}: ${item.description}"
    }

    override fun onAddClick() {}

    override fun onPlaceholderClick() {}

    companion object {
        /** The plain colour posters that the picker offers. */
        val POSTERS = listOf(
            PosterPreviewItem(1, 0, Color.parseColor("#FF5181B8"), null, true, "Blue"),
            PosterPreviewItem(2, 0, Color.parseColor("#FFE64646"), null, true, "Red"),
            PosterPreviewItem(3, 0, Color.parseColor("#FF4BB34B"), null, true, "Green"),
            PosterPreviewItem(-2, 1, Color.WHITE, null, true, null)
        )
    }
}
