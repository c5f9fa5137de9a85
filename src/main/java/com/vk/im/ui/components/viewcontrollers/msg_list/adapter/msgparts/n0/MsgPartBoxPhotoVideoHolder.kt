/*
 * Stacks one image view per attachment of the row in a vertical layout, taking the views from a
 * shared ZhukovVhPool on bind and handing them back on unbind. Each subclass passes a function
 * that picks an attach's image list; the photo-and-video box takes a photo's images or a video's
 * preview, and null for any other attach.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.n0

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.vk.core.util.Screen
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool

/** Several pictures in a box, one under another, in image views that the boxes share. */
open class MsgPartBoxHolder(private val pool: ZhukovVhPool, private val imagesOf: (Attach) -> ImageList?) : MsgPartHolderBase<Attach>() {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
        LinearLayout(parent.context).apply { orientation = LinearLayout.VERTICAL }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        // Returns the previous binding's images to the pool first, so views don't pile up across
        // binds.
        unbind()
        this.args = args
        val box = view as LinearLayout
        args.entry.attaches.orEmpty().forEach { attach ->
            val image = pool.obtain(box.context)
            image.setRemoteImage(imagesOf(attach))
            // The lambda returns this loop's attach, so each image opens its own attach.
            openAttachOnClick(image) { attach }
            box.addView(image, LinearLayout.LayoutParams(Screen.dp(220), Screen.dp(120)))
        }
    }

    override fun unbind() {
        super.unbind()
        val box = view as LinearLayout
        (0 until box.childCount).map { box.getChildAt(it) as FrescoImageView }.forEach { pool.release(it) }
        box.removeAllViews()
    }
}

/** Photos and videos in a box. */
class MsgPartBoxPhotoVideoHolder(pool: ZhukovVhPool) : MsgPartBoxHolder(pool, {
    when (it) {
        is AttachImage -> it.images
        is AttachVideo -> it.video.image
        else -> null
    }
})
