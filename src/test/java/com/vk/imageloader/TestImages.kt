/*
 * Makes test bitmaps, writes them as PNG files in the cache directory and fetches them back
 * through the image pipeline, so a postprocessor can be run on a real decode. The flow is: bands
 * draws the source, pngUri turns it into a file URI, fetch builds the request and result blocks
 * for the decoded bitmap.
 */
package com.vk.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSources
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor
import java.io.File

/** Images made by the tests: PNG files of horizontal colour bands, and their fetch through the pipeline. */
object TestImages {

    fun bands(w: Int, h: Int, vararg colors: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Integer division: a height not divisible by the colour count leaves the bottom rows
        // undrawn, and passing no colours throws ArithmeticException.
        val band = h / colors.size
        colors.forEachIndexed { i, color ->
            canvas.drawRect(0f, (i * band).toFloat(), w.toFloat(), ((i + 1) * band).toFloat(), Paint().apply { this.color = color })
        }
        return bitmap
    }

    fun pngUri(context: Context, name: String, bitmap: Bitmap): String {
        // Reusing a name overwrites the earlier file.
        val file = File(context.cacheDir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file).toString()
    }

    fun result(dataSource: DataSource<CloseableReference<CloseableImage>>): Bitmap {
        // Blocks until the request finishes; a null final result fails here with a
        // NullPointerException.
        val ref = DataSources.waitForFinalResult(dataSource)!!
        try {
            // Copies the decoded bitmap because the reference is closed in finally, and the copy
            // stays usable after that.
            return (ref.get() as CloseableBitmap).underlyingBitmap.let { it.copy(it.config, false) }
        } finally {
            CloseableReference.closeSafely(ref)
        }
    }

    fun fetch(uri: String, postprocessor: Postprocessor?): Bitmap =
        result(FrescoWrapper.getImagePipeline().fetchDecodedImage(
            ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).setPostprocessor(postprocessor).build(), null))
}
