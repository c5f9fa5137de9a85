/*
 * Checks the single-photo measuring strategy. The helper builds measure parameters with a
 * 300-pixel width and an unspecified height. It runs the strategy into a one-slot result. It then
 * flattens the first item's bounds and the total size into one list, so each case is a single
 * comparison.
 */
package com.vk.im.ui.views.image_zhukov

import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test

class StrategyFor1Test {

    private fun measure(w: Int, h: Int, areaHeight: Int, widthMode: Int = MeasureSpec.AT_MOST, count: Int = 1): List<Int> {
        val params = MeasureParams().apply {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(300, widthMode)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            availableAreaWidth = 300
            availableAreaHeight = areaHeight
            repeat(count) { items.add(ZhukovItemSize(w, h)) }
        }
        val out = LayoutResult(1)
        StrategyFor1.INSTANCE.measure(params, out)
        val r = out.itemBounds[0]
        return listOf(r.left, r.top, r.right, r.bottom, out.size.width, out.size.height)
    }

    @Test
    fun fitsWidthForLandscapeAndHeightForPortrait() {
        // 800x400 in a 300x400 area is limited by width: 300 wide and 400 * 300 / 800 = 150 high.
        // The 400x800 case below is limited by height: 400 high, so 200 wide.
        assertEquals(listOf(0, 0, 300, 150, 300, 150), measure(800, 400, 400))
        assertEquals(listOf(0, 0, 200, 400, 200, 400), measure(400, 800, 400))
        // unbounded height: the photo's own
        assertEquals(listOf(0, 0, 50, 100, 50, 100), measure(50, 100, Int.MAX_VALUE))
    }

    @Test(expected = UnsupportedOperationException::class)
    fun refusesMoreThanOnePhoto() {
        // More than one item, or an UNSPECIFIED width mode below, must throw
        // UnsupportedOperationException.
        measure(800, 400, 400, count = 2)
    }

    @Test(expected = UnsupportedOperationException::class)
    fun refusesAnUnspecifiedWidth() {
        measure(800, 400, 400, widthMode = MeasureSpec.UNSPECIFIED)
    }
}
