package com.vk.newsfeed.adapters

import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.newsfeed.PostTopic

/**
 * The topics as a single-choice list: a tap checks a topic, to be confirmed by the picker's button. A tap
 * on the post's current topic (the one set by [setSelectedId]) changes nothing, so it is reported to the
 * select listener at once.
 */
class PostTopicsAdapter : RecyclerView.Adapter<PostTopicsAdapter.Holder>() {

    class Holder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    private var items: List<PostTopic> = emptyList()
    private var selectedId = 0
    private var currentId = 0
    private var onSelect: ((PostTopic) -> Unit)? = null

    val selectedTopic: PostTopic?
        get() = items.firstOrNull { it.id == selectedId }

    fun setItems(items: List<PostTopic>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setSelectedId(id: Int) {
        currentId = id
        checkTopic(id)
    }

    private fun checkTopic(id: Int) {
        selectedId = id
        notifyDataSetChanged()
    }

    fun setOnSelectListener(listener: (PostTopic) -> Unit) {
        onSelect = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(CheckedTextView(parent.context).apply { setPadding(32, 24, 32, 24) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val topic = items[position]
        holder.view.text = topic.name
        holder.view.isChecked = topic.id == selectedId
        holder.view.setOnClickListener {
            checkTopic(topic.id)
            if (topic.id == currentId) onSelect?.invoke(topic)
        }
    }
}
