/*
 * Holds one inflated row. It applies the shared ActionStyle once, at construction, and each bind
 * then only swaps the icon, the label and the remembered action. A tap calls clickListener with
 * the last bound action and does nothing if either one is unset. The adapter supplies the
 * listener.
 */
package b.h.l.a

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.UiThread

@UiThread
internal class ActionVh(
    private val rootView: View,
    private val style: ActionStyle
) : androidx.recyclerview.widget.RecyclerView.ViewHolder(rootView) {
    private val iconView: ImageView
    private val labelView: TextView
    private var action: Action? = null

    var clickListener: ActionClickListener? = null

    init {
        iconView = rootView.findViewById(R.id.icon)
        labelView = rootView.findViewById(R.id.label)
        // Each row gets its own mutated copy of the background drawable, so state changes on one
        // row do not spread to other rows sharing the same source.
        rootView.background = style.background?.constantState?.newDrawable()?.mutate()
        rootView.setPaddingRelative(style.paddingStart, 0, style.paddingEnd, 0)
        rootView.setOnClickListener {
            (clickListener ?: return@setOnClickListener).onAction(action ?: return@setOnClickListener)
        }

        // Global stylings
        style.iconColor?.let {
            // SRC_IN keeps the icon's shape and alpha but replaces its colors with iconColor.
            iconView.colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN)
        }
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize.toFloat())
        labelView.setTextColor(style.textColor)
        // The layout params are assigned back so the new start margin takes effect.
        with(labelView.layoutParams as ViewGroup.MarginLayoutParams) {
            marginStart = style.marginStart
            labelView.layoutParams = this
        }
    }

    fun bind(action: Action) {
        this.action = action
        iconView.setImageDrawable(action.icon)
        labelView.text = action.label
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup, style: ActionStyle): ActionVh {
            return ActionVh(
                layoutInflater.inflate(R.layout.vklib_actionslistview_entry, parent, false),
                style)
        }
    }
}
