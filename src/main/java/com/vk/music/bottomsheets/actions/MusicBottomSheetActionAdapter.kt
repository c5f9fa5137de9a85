/*
 * Turns a list of MusicAction entries into 48 dp TextView rows for one item's bottom sheet.
 * setItems replaces the whole list and redraws it. Each bound row gets the action's id, title and
 * start icon, and a tap reports that action together with the sheet's single item.
 */
package com.vk.music.bottomsheets.actions

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/** The action rows of a sheet about [item]: icon and title; a tap goes to [listener]. */
class MusicBottomSheetActionAdapter<T>(private val item: T, private val listener: MusicAction.ActionListener<T>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var actions: List<MusicAction> = emptyList()

    fun setItems(actions: List<MusicAction>) {
        this.actions = actions
        notifyDataSetChanged()
    }

    override fun getItemCount() = actions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(48))
                gravity = Gravity.CENTER_VERTICAL
                compoundDrawablePadding = Screen.dp(16)
                setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
            }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val action = actions[position]
        (holder.itemView as TextView).apply {
            // Because the view id is the action id, a row can be found with findViewById using its
            // action's id.
            id = action.id
            setText(action.title)
            setCompoundDrawablesRelativeWithIntrinsicBounds(action.icon, 0, 0, 0)
            // The Boolean that onActionClick returns is ignored here.
            setOnClickListener { listener.onActionClick(action, item) }
        }
    }
}
