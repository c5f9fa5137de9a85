package b.h.l.a

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VkLibActionsListViewTest {

    @Test
    fun showsActionsWithDividerBetweenGroupsAndForwardsTaps() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = VkLibActionsListView(activity)
        activity.setContentView(list)
        val tapped = mutableListOf<Action>()
        list.setActionClickListener(object : ActionClickListener {
            override fun onAction(action: Action) { tapped += action }
        })
        list.setActions(listOf(
            Action(1, 1, ColorDrawable(), "Search"),
            Action(2, 1, ColorDrawable(), "Profile"),
            Action(3, 2, ColorDrawable(), "Leave")))
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)

        assertEquals(3, list.childCount)
        assertEquals(listOf("Search", "Profile", "Leave"),
            (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.label).text.toString() })
        val offsets = (0 until 3).map { Rect().also { r -> list.getDecoratedBoundsWithMargins(list.getChildAt(it), r) }.height() - list.getChildAt(it).height }
        assertEquals(0, offsets[0])
        assert(offsets[1] > 0) { "divider below the last action of group 1" }
        assertEquals(0, offsets[2])

        list.getChildAt(2).performClick()
        assertEquals(listOf(3), tapped.map { it.id })
    }
}
