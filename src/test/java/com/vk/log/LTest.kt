/*
 * Tests the L logger under Robolectric by reading what reaches the captured Android log and the
 * log file. L keeps its state between calls, so each test first calls initialize, then
 * setLevelMask, and only then logs. The first test checks the format of console lines and that
 * setLevelMask(1, 2) stops an error line from printing. The second test adds file settings and a
 * LogFileHandler, then checks the file's text. It also checks that the handler gets the file path
 * back when L is started again.
 */
package com.vk.log

import org.robolectric.RuntimeEnvironment
import com.vk.log.a.FileSettingsBuilder
import com.vk.log.a.LoggerBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun consoleLinesCarryCallerTagAndTheOffBitSilences() {
        L.initialize(LoggerBuilder(context), null, null)
        L.setLevelMask(2)
        ShadowLog.clear()
        L.logDebug("hello", 42)
        val line = ShadowLog.getLogsForTag("LTest").single()
        // The caller prefix starts with a bracket and holds this test method's name followed by a
        // colon; the arguments follow, each with a space after it, so "hello" and 42 end the line
        // as "hello 42 ".
        assertTrue(line.msg, line.msg.startsWith("[") && line.msg.contains("consoleLinesCarryCallerTagAndTheOffBitSilences:") && line.msg.endsWith("hello 42 "))

        L.logWithTag(L.LogType.w, "Network", null, "no caller frame")
        // With an explicit tag, the line has no bracketed caller prefix, only the message and its
        // trailing space.
        assertEquals("no caller frame ", ShadowLog.getLogsForTag("Network").single().msg)

        L.setLevelMask(1, 2)
        ShadowLog.clear()
        L.logError("silent")
        // Searches every captured line, not just one tag, so the error must not appear under any
        // tag.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("silent") })
    }

    @Test
    fun fileLoggingWritesTheFileAndHandsItsNameBackOnTheNextStart() {
        var handed: String? = null
        val handler = object : L.LogFileHandler {
            override fun isFileAvailable() = true
            override fun setFileName(fileName: String) { handed = fileName }
        }
        L.initialize(LoggerBuilder(context), FileSettingsBuilder(context), handler)
        L.setLevelMask(4)
        L.logInfo("to the file")
        val file = File(context.filesDir, "logs/app.log")
        // The file line carries a letter and a slash before the tag, then the same bracketed
        // caller prefix as the console line.
        assertTrue(file.readText().contains("I/LTest: ["))
        assertTrue(L.isFileLoggingEnabled())

        // The path written by the first run reaches setFileName only on this second initialize.
        L.initialize(LoggerBuilder(context), FileSettingsBuilder(context), handler)
        assertEquals(file.absolutePath, handed)
    }
}
