/*
 * Hands frames from a producer to a background writer task, which converts each one's chroma
 * layout and keeps it in its own anonymous shared-memory file. One lock guards a single shared
 * Frame slot and a pending flag: offerFrame fills the slot and notifies, and writeLoop waits,
 * converts into a reusable buffer, then stores a MemoryFile. Callers must use setFormat, then
 * start, then offerFrame, then stop; stored files outlive stop and are read back with readFile and
 * freed with releaseFiles.
 */
package b.h.p.e

import android.os.MemoryFile
import android.util.Log
import b.h.p.MediaUtils
import b.h.p.f.Frame
import com.vk.media.camera.CameraUtils
import java.io.Closeable
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService

class PingPongFrameWriter {
	private val frameFiles = ArrayList<MemoryFile>()
    private var directBuffer: ByteBuffer? =  null
	private val lock = Object()
    private var format: MediaUtils.FrameSize? = null
    private var swapChroma = false
    private var pending = true
    private var running = false
    private val frame = Frame()
    private val copyBuffer = ByteArray(4096)

	// Copies the luma plane as is; the interleaved chroma bytes are either split into two planes or swapped pairwise
	private fun copyPlanes(input: ByteBuffer?, width: Int, height: Int, output: ByteBuffer?, swapChroma: Boolean): Boolean {
        if (input == null || output == null) {
            return false
        }

        val ySize = width * height

        if (ySize == 0) {
            return false
        }

        input.rewind()
        output.rewind()

        val inputArray = input.array()
        val outputArray = output.array()
        // Each chroma plane holds ySize / 4 bytes. For example, width 4 and height 2 give ySize 8
        // and chromaSize 2, so input bytes a,b,c,d at 8..11 become planes [b,d] and [a,c] when
        // split, or b,a,d,c when swapped pairwise.
        val chromaSize = ySize / 4

        System.arraycopy(inputArray, 0, outputArray, 0, ySize)

        for (i in 0 until chromaSize) {
            if (swapChroma) {
                outputArray[ySize + i] = inputArray[ySize + i * 2 + 1]
                outputArray[ySize + chromaSize + i] = inputArray[ySize + i * 2]
            } else {
                outputArray[ySize + i * 2] = inputArray[ySize + i * 2 + 1]
                outputArray[ySize + i * 2 + 1] = inputArray[ySize + i * 2]
            }
        }

		return true
	}

	private fun ensureBuffer(frame: Frame?) {
		if (frame == null || frame.getBuffer() == null) {
			return
		}

        val buffer = directBuffer
		// The buffer only ever grows, so a later smaller frame reuses the larger allocation.
		if (buffer == null || buffer.array().size < frame.getBuffer()!!.array().size) {
			directBuffer = ByteBuffer.allocate(CameraUtils.getBufferSize(frame))
		}
	}

	private fun storeFrame(data: ByteBuffer?) {
        if (data == null) {
            return
        }

        var mappedMemory: MemoryFile? = null

        try {
            val frameData = data.array()

            if (frameData.isEmpty()) {
                return
            }

            // Each frame gets a region sized to the whole backing array; on failure any partly
            // created region is closed and only that frame is lost.
            mappedMemory = MemoryFile(null, frameData.size)
            mappedMemory.writeBytes(frameData, 0, 0, frameData.size)
            frameFiles.add(mappedMemory)
        } catch (t: Throwable) {
            Log.e(TAG, "can't create frame mmap")
            mappedMemory?.close()
        }
	}

    fun readFile(memoryFile: MemoryFile, buffer: ByteBuffer): Int {
        var size = 0

        buffer.clear()

        val stream = memoryFile.inputStream

        try {
            val capacity = buffer.limit()
            var numRead = stream.read(copyBuffer)

            while (numRead > 0) {
                var count = numRead

                // Bytes past the limit, which clear() set to the capacity, are dropped while the
                // stream is still drained; a 10000-byte file read into a 6000-byte buffer returns
                // 6000.
                if (size + count > capacity) {
                    count = (capacity - size)
                }

                buffer.put(copyBuffer, 0, count)
                size += count
                numRead = stream.read(copyBuffer)
            }
        } catch (t: Throwable) {
            return 0
        } finally {
            closeQuietly(stream)
        }

        return size
    }

    private fun closeQuietly(closable: Closeable?) {
        if (closable == null) {
            return
        }

        try {
            closable.close()
        } catch (t: Exception) {
        }

    }

    fun releaseFiles() {
        synchronized(lock) {
			frameFiles.forEach { it.close() }
			frameFiles.clear()
        }
	}

    fun setFormat(fs: MediaUtils.FrameSize) {
		synchronized(lock) {
			format = MediaUtils.FrameSize(fs)
			frame.setSize(fs.getWidth(), fs.getHeight())
        }
	}

    fun offerFrame(inputFrame: Frame) {
    		synchronized(lock) {
            if (!running || inputFrame.getBuffer() == null) {
                return
            }

            // There is one slot, so if several frames arrive before the writer retakes the lock,
            // only the latest is stored.
            inputFrame.copyTo(frame)

            signalWriter()
        }
    }

    private fun signalWriter() {
    		pending = false
        lock.notifyAll()
    }

    private fun awaitSignal() {
        while (running && pending) {
            try {
                lock.wait()
            } catch (t: InterruptedException) {
                return
            }

        }
    }

    private fun writeLoop() {
        while (running) {
			synchronized(lock) {
				awaitSignal()
				// Resetting pending makes the next pass wait for a fresh frame instead of storing
				// the same one again.
				pending = true

                if (running) {
                    ensureBuffer(frame)

                    // Conversion and storing both run under lock, so offerFrame blocks until they
                    // finish.
                    if (copyPlanes(frame.getBuffer(), frame.getWidth(), frame.getHeight(), directBuffer, swapChroma)) {
                        storeFrame(directBuffer)
                    }
                } else {
                    return
                }
            }
        }
    }

    fun start(executor: ExecutorService, swapChroma: Boolean): Boolean {
        synchronized(lock) {
            // format!! throws if setFormat was never called, and an empty size makes start return
            // false.
            if (format!!.isEmpty()) {
                return false
            }

            this.swapChroma = swapChroma

            if (!running) {
                directBuffer = ByteBuffer.allocate(CameraUtils.getBufferSize(format!!))

                running = true

                executor.execute(Runnable { writeLoop() })
            }

            return true
        }
    }

    fun getFiles(): ArrayList<MemoryFile> {
        var result: ArrayList<MemoryFile>

        synchronized(lock) {
			// The live list is returned, not a copy, so later stores and releaseFiles change what
			// the caller holds.
			result = frameFiles
        }

		return result
	}

    fun stop() {
        synchronized(lock) {
            if (running) {
				running = false
				directBuffer = null

				frame.release()

				// Waking the writer lets it see running is false and leave writeLoop; stored files
				// remain until releaseFiles.
				signalWriter()
            }
        }
    }

    companion object {
		private val TAG = PingPongFrameWriter::class.java.simpleName
	}
}
