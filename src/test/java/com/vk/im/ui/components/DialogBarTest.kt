/*
 * Runs the dialog bar component against an in-process API server loaded from a sample store and
 * checks that the store records each action. A second test measures the bar's buttons view
 * directly to check its single-row layout rules. Network work finishes off the main thread, so the
 * first test waits with a polling helper before each check that depends on a reply. The steps run
 * in sequence on one store: showing the bar, opening a link, sending a callback payload, hiding
 * it, then hiding again to get an error.
 */
package com.vk.im.ui.components

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import android.widget.TextView
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.dialogs.ConversationBar.ButtonLayout
import com.vk.im.engine.models.dialogs.ConversationBar.ButtonType
import com.vk.im.ui.components.dialog_bar.DialogBarComponent
import com.vk.im.ui.formatters.linkparser.LinkSpan
import com.vk.im.ui.views.ConversationBarButtonsView
import com.vtosters.lite.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogBarTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val context = ContextThemeWrapper(activity, R.style.VkIm_Theme)
    private val container = FrameLayout(context)

    /**
     * Polls up to 100 times, idling the main looper and sleeping 20 ms between checks, so it waits
     * about two seconds at most. On timeout it returns silently and the following assertion
     * reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Builds a button whose link ends with its own text and whose payload is an empty JSON object;
     * type and layout default to open-url and primary.
     */
    private fun button(text: String, type: ButtonType = ButtonType.OPEN_URL, layout: ButtonLayout = ButtonLayout.PRIMARY) =
        ConversationBar.Button(type, text, "https://example.invalid/$text", "{}", layout)

    @Test
    fun aChatsBarShowsItsTextAndButtonsWhichActAndHideIt() {
        // The server reads from and writes to this JSON object, so the test can inspect its state
        // after each request.
        val store = JSONObject(java.io.File(ApiServer.SAMPLE).readText())
        val engine = ImEngine(VKApiManager(ApiServer(store)))
        val component = DialogBarComponent(context, engine, 2)
        val root = component.onCreateView(LayoutInflater.from(context), container)
        container.addView(root)
        component.start()
        val text = root.findViewById<TextView>(R.id.content_text)
        // The bar becomes visible only after the component's start loads conversation 2's bar from
        // the server.
        waitFor { root.visibility == View.VISIBLE && text.text.isNotEmpty() }
        assertEquals("Anna has a birthday today! See https://example.invalid/gifts", text.text.toString())
        // The link inside the text must be turned into exactly one LinkSpan carrying that URL.
        val span = (text.text as android.text.Spanned).getSpans(0, text.length(), LinkSpan::class.java).single()
        assertEquals("https://example.invalid/gifts", span.link)

        val buttons = root.findViewById<ConversationBarButtonsView>(R.id.content_buttons)
        assertEquals(listOf("Send a gift", "About gifts"), (0 until buttons.childCount).map { (buttons.getChildAt(it) as TextView).text.toString() })
        // a link button opens its link
        buttons.getChildAt(1).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.invalid/gifts", opened.dataString)
        // a callback button sends its payload under a progress dialog
        buttons.getChildAt(0).performClick()
        // A progress dialog is shown right after the tap, before the server has replied.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Waits until the server has stored the event and the dialog has been dismissed. The
        // payload checked below comes from the button definition in the sample store.
        waitFor { store.optJSONArray("message_events") != null && !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("{\"gift\": \"birthday\"}", store.getJSONArray("message_events").getJSONObject(0).getString("payload"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // hide: the bar goes, for good
        root.findViewById<View>(R.id.content_hide).performClick()
        waitFor { root.visibility == View.GONE }
        assertEquals(View.GONE, root.visibility)
        // Hiding is stored on the server side: the conversation loses its bar entry.
        assertFalse(store.getJSONArray("conversations").getJSONObject(0).has("conversation_bar"))

        // a failure shows its error in the bar
        component.onHideClick()
        waitFor { root.findViewById<View>(R.id.error).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, root.visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.content_container).visibility)
        assertTrue(root.findViewById<TextView>(R.id.error).text.contains("no bar"))
    }

    @Test
    fun buttonsStayInOneRowAndOnlyTheWideOnesShrinkToFit() {
        val view = LayoutInflater.from(context).inflate(R.layout.vkim_dialog_bar, container, false).findViewById<ConversationBarButtonsView>(R.id.content_buttons)
        view.setPadding(10, 0, 10, 0)
        view.buttons = listOf(button("Ok"), button("A much longer button text than the other", layout = ButtonLayout.SECONDARY), button("No", layout = ButtonLayout.TERTIARY))
        // An unspecified measure gives each button its natural width, which serves as the
        // reference for the constrained passes.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val natural = (0 until 3).map { view.getChildAt(it).measuredWidth }
        val divider = view.dividerSize
        assertTrue(divider > 0)

        // exactly enough room: nothing shrinks
        view.measure(MeasureSpec.makeMeasureSpec(natural.sum() + 20 + 2 * divider, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST))
        assertEquals(natural, (0 until 3).map { view.getChildAt(it).measuredWidth })

        // too little room: the long one shrinks, the short ones keep their widths, all in a row
        val width = natural[0] + natural[2] + 20 + 2 * divider + natural[1] / 2
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        assertEquals(natural[0], view.getChildAt(0).width)
        assertEquals(natural[2], view.getChildAt(2).width)
        assertTrue(view.getChildAt(1).width < natural[1])
        assertTrue(view.measuredWidth <= width)
        // Children are placed left to right after the left padding of 10, each starting one
        // divider after the previous one's right edge.
        assertEquals(listOf(10, 10 + natural[0] + divider, view.getChildAt(1).right + divider), (0 until 3).map { view.getChildAt(it).left })

        var clicked: ConversationBar.Button? = null
        view.onButtonClickListener = { clicked = it }
        view.getChildAt(2).performClick()
        assertEquals("No", clicked?.text)
    }
}
