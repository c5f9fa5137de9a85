/*
 * Checks the posting screen's gallery against a media store seeded before each test: two photos in
 * separate buckets and a video in the first photo's bucket, each with its own date taken. Each
 * test builds PostingActivity through Robolectric and reads the grid by laying out its
 * RecyclerView at a fixed size. The tests cover the storage permission request, newest-first
 * order, the album spinner and pick numbering. They also cover the full-screen viewer and the URIs
 * handed back in the result intent.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.widget.MediaStoreItemSmallView
import com.vk.newsfeed.posting.PostingActivity
import com.vtosters.lite.R
import device.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PostingAttachGalleryFragmentTest {

    /**
     * The application context, used both to grant permissions and to reach the content resolver
     * that the gallery reads.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Inserts one row with a bucket id, bucket name and date taken, and returns its URI; the !!
     * throws if the insert yields null.
     */
    private fun add(uri: Uri, bucket: Long, name: String, date: Long) = context.contentResolver.insert(uri, ContentValues().apply {
        put(MediaStore.MediaColumns.BUCKET_ID, bucket)
        put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.DATE_TAKEN, date)
    })!!

    /**
     * Set by mediaStore() before each test, so every test refers to the same three inserted rows.
     */
    private lateinit var photo1: Uri
    private lateinit var photo2: Uri
    private lateinit var video: Uri

    @Before
    fun mediaStore() {
        MediaStoreProvider.install()
        // Dates 1000, 3000 and 2000 put photo2 first, the video second and photo1 last in a
        // newest-first list.
        photo1 = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "Camera", 1000)
        photo2 = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2, "Screenshots", 3000)
        video = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, "Camera", 2000)
    }

    /**
     * Idling the main looper after setup runs the work posted during creation, such as the media
     * query's delivery.
     */
    private fun start(): PostingActivity {
        val activity = Robolectric.buildActivity(PostingActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun cells(activity: PostingActivity): List<MediaStoreItemSmallView> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // An exact 600 by 800 measure and layout makes the RecyclerView attach children for what
        // fits; only those attached children are returned, in child order.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 800)
        return (0 until list.childCount).map { list.getChildAt(it) as MediaStoreItemSmallView }
    }

    /**
     * Advances the main looper by two seconds of fake time, so that posts delayed up to then have
     * run.
     */
    private fun later() = ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

    @Test
    fun theGalleryShowsTheMediaStoreAndHandsBackTheTwoChosen() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = start()
        // The grid is newest first by date taken: 3000, 2000, 1000.
        assertEquals(listOf(photo2, video, photo1), cells(activity).map { it.getStoreEntry().uri })
        // Screenshots' newest entry is 3000 and Camera's is 2000, so Screenshots lists before
        // Camera, both after the All entry that counts all three.
        val spinner = activity.findViewById<Spinner>(R.id.album_spinner)
        // albums follow their newest entry
        assertEquals(listOf("All (3)", "Screenshots (1)", "Camera (2)"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })

        // cells[2] is photo1 and cells[0] is photo2, so photo1 is picked first and photo2 second.
        cells(activity)[2].performClick()
        cells(activity)[0].performClick()
        // getOrder is each cell's pick number, 0 when unpicked: photo2 has 2, the video 0 and
        // photo1 1.
        assertEquals(listOf(2, 0, 1), cells(activity).map { it.getOrder() })
        assertEquals("2", activity.findViewById<TextView>(R.id.counter_send).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_panel).visibility)

        // a second tap drops the entry and the order closes up
        cells(activity)[1].performClick()
        // The first tap makes the video pick 3; the second drops it, and photo1 and photo2 keep 1
        // and 2.
        cells(activity)[1].performClick()
        assertEquals(listOf(2, 0, 1), cells(activity).map { it.getOrder() })

        // Lets delayed posts run before the send tap.
        later()
        activity.findViewById<View>(R.id.btn_send).performClick()
        // The result lists the picked URIs in pick order, photo1 before photo2, not in grid order.
        assertEquals(listOf(photo1, photo2), shadowOf(activity).resultIntent.getParcelableArrayListExtra<Uri>(PostingAttachGalleryPresenter.RESULT_FILES))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun anAlbumShowsItsOwnEntriesAndTheViewerPagesAndChooses() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = start()
        // Spinner index 2 is Camera (bucket 1), whose video and photo1 show newest first.
        activity.findViewById<Spinner>(R.id.album_spinner).setSelection(2)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(video, photo1), cells(activity).map { it.getStoreEntry().uri })

        // A long press on photo1, the second Camera cell, opens the viewer; its TextViews are then
        // gathered by walking the whole window's view tree.
        cells(activity)[1].performLongClick()
        val texts = ArrayList<TextView>()
        fun collect(v: View) { if (v is TextView) texts.add(v); if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
        collect(activity.window.decorView)
        // The viewer's counter reads position over album size, and photo1 is the second of two.
        val check = texts.first { it.text.startsWith("2 / 2") }
        check.performClick()
        // Tapping the counter picks the entry on show, so both the viewer's text and the send
        // counter report one pick.
        assertEquals("2 / 2  Selected 1", check.text.toString())
        assertEquals("1", activity.findViewById<TextView>(R.id.counter_send).text)
    }

    @Test
    fun withoutTheStoragePermissionItAsksAndLoadsOnceGranted() {
        // No grant is made here, so setup alone must lead to the permission request checked below.
        val controller = Robolectric.buildActivity(PostingActivity::class.java).setup()
        val activity = controller.get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.placeholder_view).visibility)

        // A denial shows the toast and leaves the grid without cells.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("No access to your photos", ShadowToast.getTextOfLatestToast())
        assertTrue(cells(activity).isEmpty())

        // granted meanwhile (in the settings), the screen loads when it is back
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // With the grant now in place, the pause-to-resume cycle makes the screen load without any
        // new request answer.
        controller.pause().stop().restart().start().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(3, cells(activity).size)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.placeholder_view).visibility)
    }

    @Test
    fun aGrantAnsweringTheRequestLoadsTheGallery() {
        // start() runs without a grant, so a request is pending; its code and permissions are
        // passed back in the grant below.
        val activity = start()
        val asked = shadowOf(activity).lastRequestedPermission
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(3, cells(activity).size)
    }

    @Test
    fun theViewerFindsNoCellForAnEntryScrolledOffAbove() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        (1..30).forEach { add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "Camera", 4000L + it) }
        val activity = start()
        cells(activity)
        // Position 32 is the last of the 33 entries, so after this scroll the top entries are no
        // longer laid out.
        activity.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(32)
        val shown = cells(activity)
        // Position 0 is scrolled off above, so no laid-out cell backs it and null comes back.
        assertNull(activity.gallery.getViewerItemAt(0))
        // The shown cells end at position 32, so shown[1] sits at 33 - shown.size + 1; with 10
        // cells shown that is position 24.
        assertEquals(shown[1].getStoreEntry(), activity.gallery.getViewerItemAt(33 - shown.size + 1)!!.entry)
    }
}
