/*
 * Draws the comment background into a 200x40 bitmap under native graphics. The centre must be the
 * accent colour and the rounded corner at (1, 1) must stay transparent. A white mark must sit near
 * the right end of the middle row, at column 181.
 */
package com.vk.libvideo.live

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.vk.libvideo.ColorRes
import com.vk.libvideo.live.views.chat.g.CommentRoundedDrawable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommentRoundedDrawableTest {

    @Test
    fun drawsAPillWithAStarAtItsEnd() {
        val context = RuntimeEnvironment.getApplication()
        val bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)
        CommentRoundedDrawable(context).apply { setBounds(0, 0, 200, 40) }.draw(Canvas(bitmap))
        val accent = ContextCompat.getColor(context, ColorRes.accent_blue)
        assertEquals(accent, bitmap.getPixel(100, 20))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1))
        val row = (0 until 200).map { bitmap.getPixel(it, 20) }
        assertEquals(Color.WHITE, row[200 - 14 - 5])
    }
}
