package b.h.p.f

import java.io.File
import java.io.FileFilter

class CpuUtils : FileFilter {
    private val cpuCount: Int

    init {
        var cpuDir = 0

        try {
            cpuDir = File("/sys/devices/system/cpu/").listFiles(this)!!.size
        } catch (t: Throwable) {
        }

        var cpuCnt = 0

        try {
            cpuCnt = Math.max(Runtime.getRuntime().availableProcessors(), 1)
        } catch (t: Throwable) {
        }

        cpuCount = Math.max(cpuDir, cpuCnt)
    }

    override fun accept(file: File): Boolean {
        return Regex("cpu[0-9]+").containsMatchIn(file.name)
    }

    fun hasManyCores(): Boolean {
        return cpuCount >= 8
    }
}
