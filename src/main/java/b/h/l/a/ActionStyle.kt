/*
 * Mutable settings that ActionVh copies onto each row when the row is created. Sizes are pixels
 * and colors are color ints.
 */
package b.h.l.a

import android.graphics.drawable.Drawable
import androidx.annotation.UiThread

@UiThread
internal class ActionStyle(
    var background: Drawable? = null,
    var paddingStart: Int = 0,
    var paddingEnd: Int = 0,
    var marginStart: Int = 0,
    var iconColor: Int? = null,
    var textSize: Int = 0,
    var textColor: Int = 0)
