/*
 * Detects a brand in an NV21 camera frame with a TensorFlow Lite model and returns a deep link for
 * it. The constructor reads the BRANDS record from the provider, builds an action URL per class id
 * from its meta JSON, and loads the model file into an interpreter. recognize turns the frame into
 * a centred, rotated 300×300 bitmap and runs the model into four output arrays. It then picks the
 * best class score and returns a URL only when that score beats the threshold. The output arrays
 * are fields shared by every call.
 */
package com.vk.ml.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.net.Uri
import android.util.SparseArray
import com.vk.log.L
import com.vk.ml.MLFeatures
import com.vk.ml.model.base.ImageNNModel
import com.vk.ml.model.base.ModelDtoProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.HashMap
import org.json.JSONObject
import org.tensorflow.lite.Interpreter

class BrandsNNModel(context: Context, modelProvider: ModelDtoProvider) : ImageNNModel(WIDTH, HEIGHT, 3, 1) {

  /**
   * Buffers for one image with up to 10 detections, filled at output indexes 0 to 3 on each run.
   */
  private val outputLocations: Array<Array<FloatArray>> = Array(1) { Array(10) { FloatArray(4) } }
  private val outputClasses: Array<FloatArray> = Array(1) { FloatArray(10) }
  private val outputScores: Array<FloatArray> = Array(1) { FloatArray(10) }
  private val numDetections = FloatArray(1)
  /**
   * Action URLs keyed by the class id from the meta JSON.
   */
  private val actionUrls = SparseArray<String>()
  private var minScore = 1.0f

  companion object {
    private const val WIDTH = 300
    private const val HEIGHT = 300
  }

  init {
    val modelDto = modelProvider.getModel(MLFeatures.MLFeature.BRANDS)
        ?: throw IllegalArgumentException("Model for feature ${MLFeatures.MLFeature.BRANDS} not found")
    val jsonObject = JSONObject(modelDto.meta)
    // The meta value is divided by 10: minimal_score 5 gives 0.5, and a missing key gives 1.0/10 =
    // 0.1.
    minScore = jsonObject.optDouble("minimal_score", 1.0).toFloat() / 10

    jsonObject.getJSONArray("classes")?.let { classes ->
      val count = classes.length()
      val deviceLocale = context.resources.configuration.locale
      for (idx in 0 until count) {
        val brand = classes.getJSONObject(idx)
        val id = brand.optInt("id")
        val meta = brand.optJSONObject("metadata")
        // Uses the block for the device language when present, otherwise the "ru" block.
        val lang = if (meta.has(deviceLocale.language)) deviceLocale.language else "ru"
        val brandMeta = meta.optJSONObject(lang)
        val title = brandMeta.optString("title")
        val subtitle = brandMeta.optString("subtitle")
        val actionTitle = brandMeta.optString("action_title")
        val action = brandMeta.optJSONObject("action")
        val target = action.optString("target")
        val type = action.optString("type")
        // The URL carries the display texts, brand id and action details as query parameters, so
        // the link alone describes the brand.
        val actionUrl = Uri.parse(action.optString("url"))
            .buildUpon()
            .appendQueryParameter("t", title)
            .appendQueryParameter("d", subtitle)
            .appendQueryParameter("brand_id", id.toString())
            .appendQueryParameter("action_title", actionTitle)
            .appendQueryParameter("action_type", type)
            .appendQueryParameter("action_target", target)
            .appendQueryParameter("mlbrand", "1")
            .build()
            .toString()
        actionUrls.put(id, actionUrl)
      }
    }

    val modelPath = "file://${File(modelDto.modelPath).absolutePath}"
    modelFile = loadModelFile(context, modelPath)
    tfliteOptions
        .setNumThreads(3)
    tfLite = Interpreter(modelFile!!, tfliteOptions)
  }

  private fun toSquareBitmap(data: ByteArray, width: Int, height: Int, rotation: Int): Bitmap {
    val outputStream = ByteArrayOutputStream()
    val yuvImage = YuvImage(data, ImageFormat.NV21, width, height, null)
    // Centre-square crop: for 640×480 this gives Rect(80, 0, 560, 480), a 480-pixel square.
    val rect = if (width >= height) {
      Rect(width / 2 - height / 2, 0, width / 2 + height / 2, height)
    } else {
      Rect(0, height / 2 - width / 2, width, height / 2 + width / 2)
    }
    val cropSize = Math.min(width, height)
    // Compressing to JPEG at quality 100 and decoding it again turns the NV21 crop into a Bitmap.
    yuvImage.compressToJpeg(rect, 100, outputStream)
    val bt = outputStream.toByteArray()
    val decodedBitmap = BitmapFactory.decodeByteArray(bt, 0, bt.size)
    val rotatedBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
    val matrix = Matrix()
    if (rotation != 0) {
      // Rotation is about the crop centre: for cropSize 480 it shifts by -240, rotates, scales by
      // 300/480 = 0.625, then shifts by 150 to recentre on the 300×300 output.
      val translateSize = -cropSize.toFloat() / 2
      matrix.postTranslate(translateSize, translateSize)
      matrix.postRotate(rotation.toFloat())
    }
    val sc = WIDTH.toFloat() / cropSize
    matrix.postScale(sc, sc)
    if (rotation != 0) {
      val translateSize = WIDTH.toFloat() / 2
      matrix.postTranslate(translateSize, translateSize)
    }
    val canvas = Canvas(rotatedBitmap)
    canvas.drawBitmap(decodedBitmap, matrix, null)
    // The decoded intermediate bitmap is freed here; only the 300×300 bitmap is returned.
    decodedBitmap.recycle()
    return rotatedBitmap
  }

  fun recognize(data: ByteArray, width: Int, height: Int, rotation: Int): String? {
    val timeNow = System.currentTimeMillis()
    val bitmap = toSquareBitmap(data, width, height, rotation)
    // Returns null when the bitmap cannot be converted to the input buffer.
    val inBuffer = convertBitmapToByteBuffer(bitmap) ?: return null
    // Only the scores array is cleared before each run.
    outputScores[0].fill(0f)
    val output = HashMap<Int, Any>()
    output[0] = outputLocations
    output[1] = outputClasses
    output[2] = outputScores
    output[3] = numDetections
    run(arrayOf<Any>(inBuffer), output)
    L.debug("Brand recognition time: ${System.currentTimeMillis() - timeNow}ms")
    // Top 3 detections as (detection index, score) pairs, best first
    val (index, score) = outputScores[0].asSequence()
        .mapIndexed { detection, value -> detection to value }
        .sortedByDescending { it.second }
        .take(3)
        .filter { !it.second.isNaN() }
        .toList()
        .first()
    // The score must be strictly greater than minScore.
    if (score > minScore) {
      // The value in outputClasses at the chosen detection, truncated to Int, plus one is the key
      // into actionUrls; SparseArray returns null for a missing key.
      val idx = outputClasses[0][index].toInt()
      return actionUrls[idx + 1]
    }
    return null
  }

  /**
   * Writes red, green and blue as one byte each and drops alpha.
   */
  override fun writePixel(pixel: Int, stream: ByteBuffer) {
    stream.put((pixel shr 16 and 0xFF).toByte())
    stream.put((pixel shr 8 and 0xFF).toByte())
    stream.put((pixel and 0xFF).toByte())
  }
}
