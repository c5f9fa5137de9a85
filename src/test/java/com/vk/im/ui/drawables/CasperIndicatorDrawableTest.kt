/*
 * Draws the small and large indicator drawables into ARGB bitmaps at xxhdpi with native graphics
 * and samples three points down the vertical centre line, from the middle outwards. The small one
 * is checked in the app accent colour and the large one after retinting to red. In both, the
 * centre and outer ring must stay white.
 */
package com.vk.im.ui.drawables

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import com.vk.core.util.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class CasperIndicatorDrawableTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The colours from the centre outwards: the ghost, the accent ring, the outer ring. */
    private fun rings(d: Drawable, size: Int, accentInset: Int, iconInset: Int): List<Int> {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        d.setBounds(0, 0, size, size)
        d.draw(Canvas(bitmap))
        // For the small drawable the bounds are 18dp, and the samples fall at 9dp, about 2.25dp
        // (halfway between the 1.5dp and 3dp insets) and about 0.75dp from the top edge.
        return listOf(bitmap.getPixel(size / 2, size / 2), bitmap.getPixel(size / 2, (accentInset + iconInset) / 2), bitmap.getPixel(size / 2, accentInset / 2))
    }

    @Test
    fun ghostBadgeOnAccentCircleInTwoSizes() {
        val accent = activity.getColor(com.vk.im.ui.R.color.app_accent)
        val small = CasperIndicatorDrawable.createSmall(activity)
        assertEquals(listOf(Color.WHITE, accent, Color.WHITE), rings(small, Screen.dp(18f), Screen.dp(1.5f), Screen.dp(3f)))

        val large = CasperIndicatorDrawable.createLarge(activity)
        // Retinting changes only the ring between the insets. The centre and outer samples stay
        // white.
        large.setAccentTint(Color.RED)
        assertEquals(listOf(Color.WHITE, Color.RED, Color.WHITE), rings(large, Screen.dp(26f), Screen.dp(2f), Screen.dp(4f)))
    }
}
