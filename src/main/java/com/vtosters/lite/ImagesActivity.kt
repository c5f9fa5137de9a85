/*
 * Shows one column of views: a status line, then the same local photo twice, once round and
 * center-cropped at 96dp and once fit-centred, 192dp wide with 12dp corners. Below them come the
 * small and large ghost indicator drawables at 18dp and 26dp. Only the round view reports its
 * loading, and each stage of that load is written into the status line.
 */
package com.vtosters.lite

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.core.util.measure.ScaleType
import com.vk.im.engine.models.Image
import com.vk.im.ui.drawables.CasperIndicatorDrawable
import com.vk.im.ui.views.FrescoImageView
import java.io.File

/** A plain host of the image views: a local photo, round and with corners, and the ghost-chat badges. */
class ImagesActivity : Activity(), FrescoImageView.Listener {

    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val photo = File(cacheDir, "sample_photo.png")
        // Copies the bundled photo into the cache directory on each onCreate, replacing any
        // earlier copy, so the image can be given as a file URI; use closes both streams.
        resources.openRawResource(R.raw.app_sample_photo).use { input -> photo.outputStream().use { input.copyTo(it) } }
        val image = Image(96, 64, Uri.fromFile(photo).toString())

        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The status view is created before the round image sets this activity as its listener and
        // calls setLocalImage, so a callback that comes during that call finds the lateinit field
        // set.
        status = TextView(this)
        root.addView(status)
        root.addView(FrescoImageView(this).apply {
            scaleType = ScaleType.CENTER_CROP
            setIsCircle(true)
            listener = this@ImagesActivity
            setLocalImage(image)
        }, LinearLayout.LayoutParams(Screen.dp(96f), Screen.dp(96f)))
        root.addView(FrescoImageView(this).apply {
            scaleType = ScaleType.FIT_CENTER
            setCorners(Screen.dp(12f))
            setLocalImage(image)
        }, LinearLayout.LayoutParams(Screen.dp(192f), LinearLayout.LayoutParams.WRAP_CONTENT))
        root.addView(ImageView(this).apply { setImageDrawable(CasperIndicatorDrawable.createSmall(this@ImagesActivity)) },
            LinearLayout.LayoutParams(Screen.dp(18f), Screen.dp(18f)))
        root.addView(ImageView(this).apply { setImageDrawable(CasperIndicatorDrawable.createLarge(this@ImagesActivity)) },
            LinearLayout.LayoutParams(Screen.dp(26f), Screen.dp(26f)))
        setContentView(root)
    }

    override fun onLoadSubmitted(view: FrescoImageView) { status.text = getString(R.string.app_image_loading) }

    override fun onLoadSucceeded(view: FrescoImageView) { status.text = getString(R.string.app_image_loaded) }

    override fun onLoadFailed(view: FrescoImageView) { status.text = getString(R.string.app_image_failed) }

    /**
     * Release leaves the status line unchanged, so it keeps the last stage shown.
     */
    override fun onLoadReleased(view: FrescoImageView) {}
}
