/*
 * Pixel spacing, bar thickness and color that ActionDivider uses.
 */
package b.h.l.a

import androidx.annotation.UiThread

@UiThread
internal class DividerStyle(var spacing: Int = 0,
              var thickness: Int = 0,
              var color: Int = 0)
