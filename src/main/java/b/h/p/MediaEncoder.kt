/*
 * Defines an encoder contract with frame sources, output factories and progress listeners, plus a
 * Builder that gathers settings and picks an implementation. build returns EncoderSoftware when
 * forced or when requiresSoftware holds, and Encoder18Api otherwise.
 */
package b.h.p

import android.graphics.Bitmap
import b.h.p.d.Encoder18Api
import b.h.p.d.EncoderSoftware
import java.io.File

interface MediaEncoder {
    fun isSupported() : Boolean
    fun encode(): Boolean
    fun cancel()
    interface FrameSource {
        fun getFrame(frameNumber: Int): Bitmap
        fun isReady(): Boolean
        fun isAnimated(): Boolean
    }
    interface OutputFactory {
        fun createOutputFile(progressListener: EncoderListener, passCount: Int): File?
        fun release()
    }
    interface EncoderListener {
        fun onProgress(progress: Int)
        fun onBytes(bytes: Int)
    }
    class NoOpEncoderListener : EncoderListener {
        override fun onProgress(progress: Int) {}
        override fun onBytes(bytes: Int) {}
    }
    class Builder(val inputFile: File, val outputFile: File, val progressListener: EncoderListener? = null) {

        val frameSources = mutableListOf<FrameSource>()
        fun addFrameSource(frameSource: FrameSource) {
            frameSources.add(frameSource)
        }
        var rotation = 0
        var width = 1280
        var height = 720
        val aspectRatio = 0.5625f
        val audioBitRate = 128000
        var videoBitRate = MediaUtils.defaultBitrate
        var speed = 0f
        var startOffset = 0
        var matrix: FloatArray? = null
        var audioFile: File? = null
        /**
         * It changes only through setMuted, so it is always 0 or 1.
         */
        var volume: Float = 1.0f
            private set
        var forceSoftware : Boolean = false
        var outputFactory : OutputFactory? = null
        fun setMuted(isMuted: Boolean) {
            if (isMuted) {
                volume = 0.0f
            } else {
                volume = 1.0f
            }
        }
        /**
         * With the defaults of 1280 by 720 this gives 1280.
         */
        val maxSide: Int get() = Math.max(height, width)
        /**
         * This parameter shadows the forceSoftware property, but the property still counts through
         * requiresSoftware, so either one selects EncoderSoftware.
         */
        fun build(forceSoftware: Boolean = false) : MediaEncoder {
            return if (forceSoftware ||
                    requiresSoftware()) {
                EncoderSoftware(this)
            } else {
                Encoder18Api(this)
            }
        }
        /**
         * Returns true if any frame source is ready, an audio file or output factory is set,
         * forceSoftware is set, or audioBitRate is not positive, which never holds with the fixed
         * 128000.
         */
        fun requiresSoftware(): Boolean {
            return frameSources.any { it.isReady() } ||
                    audioFile != null || audioBitRate <= 0 || forceSoftware || outputFactory != null
        }
    }
}
