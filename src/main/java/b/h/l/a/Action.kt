/*
 * Immutable row entry; adjacent entries with different group values get a divider between them.
 */
package b.h.l.a

import android.graphics.drawable.Drawable

data class Action(
        val id: Int = 0,
        val group: Int = 0,
        val icon: Drawable? = null,
        val label: CharSequence? = null)
