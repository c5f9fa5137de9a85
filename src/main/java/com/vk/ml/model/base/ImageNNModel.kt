package com.vk.ml.model.base

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import org.tensorflow.lite.Interpreter
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

/**
 * Base of the image models: a TensorFlow Lite model that takes one [imageWidth]×[imageHeight] image
 * of [channels] channels, [bytesPerChannel] bytes each, written pixel by pixel through [writePixel].
 */
abstract class ImageNNModel(
    private val imageWidth: Int,
    private val imageHeight: Int,
    private val channels: Int,
    private val bytesPerChannel: Int
) {

    protected var modelFile: MappedByteBuffer? = null
    protected val tfliteOptions = Interpreter.Options()
    protected var tfLite: Interpreter? = null

    /** Maps the model file that a `file://` [path] names. */
    protected fun loadModelFile(context: Context, path: String): MappedByteBuffer {
        FileInputStream(Uri.parse(path).path).use { stream ->
            return stream.channel.map(FileChannel.MapMode.READ_ONLY, 0, stream.channel.size())
        }
    }

    /** The model's input from [bitmap]; null when the bitmap is not of the model's size. */
    protected fun convertBitmapToByteBuffer(bitmap: Bitmap): ByteBuffer? {
        if (bitmap.width != imageWidth || bitmap.height != imageHeight) {
            return null
        }
        val pixels = IntArray(imageWidth * imageHeight)
        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight)
        val buffer = ByteBuffer.allocateDirect(pixels.size * channels * bytesPerChannel)
        buffer.order(ByteOrder.nativeOrder())
        pixels.forEach { writePixel(it, buffer) }
        buffer.rewind()
        return buffer
    }

    /** Runs the model on [inputs], filling the arrays of [outputs] by output index. */
    protected fun run(inputs: Array<Any>, outputs: Map<Int, Any>) {
        tfLite?.runForMultipleInputsOutputs(inputs, outputs)
    }

    protected abstract fun writePixel(pixel: Int, stream: ByteBuffer)
}
