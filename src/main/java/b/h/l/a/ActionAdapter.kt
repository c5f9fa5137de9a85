/*
 * Feeds a list of actions to a RecyclerView and creates styled holders for them. Every bound
 * holder reports taps through one shared forwarder, which passes them to whatever clickListener is
 * set at that moment. setActions replaces the whole list and rebinds everything.
 */
package b.h.l.a

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.UiThread

@UiThread
internal class ActionAdapter(
        private val context: Context,
        private val style: ActionStyle
) : androidx.recyclerview.widget.RecyclerView.Adapter<ActionVh>() {
    private val layoutInflater = LayoutInflater.from(context)
    /**
     * A single forwarder serves all holders, so assigning clickListener later also reaches holders
     * that are already bound.
     */
    private val clickForwarder = ClickForwarder()
    private var actions: List<Action> = emptyList()

    fun getItem(position: Int): Action = actions[position]

    fun setActions(actions: List<Action>) {
        this.actions = actions
        notifyDataSetChanged()
    }

    override fun getItemCount() = actions.size

    var clickListener: ActionClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionVh {
        return ActionVh.create(layoutInflater, parent, style)
    }

    override fun onBindViewHolder(holder: ActionVh, position: Int) {
        holder.clickListener = clickForwarder
        holder.bind(actions[position])
    }

    override fun onViewRecycled(holder: ActionVh) {
        super.onViewRecycled(holder)
        // The listener is cleared on recycle, and onBindViewHolder sets it again before the holder
        // is reused.
        holder.clickListener = null
    }

    private inner class ClickForwarder : ActionClickListener {
        override fun onAction(action: Action) {
            (clickListener ?: return).onAction(action)
        }
    }
}
