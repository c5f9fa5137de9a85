/*
 * Estimates the core count as the larger of the cpu entries under /sys/devices/system/cpu and the
 * runtime's processor count, and reports whether it reaches eight.
 */
package b.h.p.f

import java.io.File
import java.io.FileFilter

class CpuUtils : FileFilter {
    private val cpuCount: Int

    init {
        var cpuDirCount = 0

        try {
            // A failed listing leaves this count at 0, so the runtime count decides.
            cpuDirCount = File("/sys/devices/system/cpu/").listFiles(this)!!.size
        } catch (t: Throwable) {
        }

        var processorCount = 0

        try {
            processorCount = Math.max(Runtime.getRuntime().availableProcessors(), 1)
        } catch (t: Throwable) {
        }

        cpuCount = Math.max(cpuDirCount, processorCount)
    }

    override fun accept(file: File): Boolean {
        return Regex("cpu[0-9]+").containsMatchIn(file.name)
    }

    fun hasManyCores(): Boolean {
        return cpuCount >= 8
    }
}
