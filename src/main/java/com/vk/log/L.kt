/*
 * Static logger that formats messages and sends them to console and file targets chosen by a bit
 * mask. initialize must run first: it stores the settings and file handler, checks whether an
 * earlier run started file logging, and then turns logging on. setLevelMask ORs the flags together
 * and rebuilds the targets; until it is called, level stays 1 and nothing is written. Each log
 * call joins its arguments with spaces and finds the calling frame on the current thread's stack.
 * From that frame it builds a "[thread] method:line message" line and a short class tag, then
 * passes both to targets.
 */
package com.vk.log

import com.vk.log.a.FileSettingsBuilder
import com.vk.log.a.LoggerBuilder
import com.vk.log.c.CollectionTargets
import com.vk.log.c.ConsoleTarget
import com.vk.log.c.FileTarget
import com.vk.log.e.LogcatFileWritable
import com.vk.log.e.OneFileWritable
import com.vk.log.e.RingFileWritable
import com.vk.log.settings.FileSettings
import com.vk.log.settings.LoggerSettings

object L {

    //<editor-fold desc="models">

    interface LogFileHandler {
        /**
         * Checked on every rebuild of the targets; returning false removes every file flag from
         * the mask.
         */
        fun isFileAvailable(): Boolean
        /**
         * Receives the current log file name when an earlier run had started file logging.
         */
        fun setFileName(fileName: String)
    }

    enum class LogType {
        v,
        d,
        i,
        w,
        e;

        companion object {

            /**
             * Matches the exact lowercase constant name; any unknown name falls back to d, so the
             * result is never null.
             */
            fun fromName(name: String): LogType {
                for (type in LogType.values()) if (type.name == name) return type
                return d
            }
        }
    }

    enum class RemoteLogType {
        proxy,
        reefd,
        reefw,
        reefe;


        companion object {

            /**
             * Unlike LogType.fromName, an unknown name yields null instead of a default.
             */
            fun fromName(name: String): RemoteLogType? {
                for (type in RemoteLogType.values()) if (type.name == name) return type
                return null
            }
        }
    }

    //</editor-fold>

    private var enabled = false
    // битовая маска уровней: 1 - выключено, 2 - консоль, 4 - один файл, 8 - logcat в файл, 16 - кольцевые файлы
    private var level = 1
    /**
     * Cleared and refilled by updateTargets on every level change; every log call passes its
     * output to it.
     */
    private val targets = CollectionTargets()
    /**
     * Assigned only in initialize; any member that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loggerSettings: LoggerSettings
    /**
     * Stays null when initialize gets no file settings builder, which makes updateTargets drop
     * every file flag.
     */
    private var fileSettings: FileSettings? = null
    private var fileListener: LogFileHandler? = null

    private fun logObjects(logType: LogType, vararg objects: Any?) {
        // L's own class name is the stack marker, so the caller found is the first frame outside
        // L.
        logInternal(logType, null, objects, L::class.java.name)
    }

    private fun logInternal(logType: LogType, throwable: Throwable?, objects: Array<out Any?>, tag: String) {
        // Bit 1 means off, so a mask such as 3 writes nothing even though bit 2 is set.
        if (enabled && !isLevelEnabled(1)) {
            val buffer = StringBuilder()
            objects.forEach { buffer.append(it).append(" ")}
            val message = buffer.toString()

            // ищем обращение к логу в стеке
            val thread = Thread.currentThread()
            val caller = findCallerElement(thread, tag)
            val builder = StringBuilder()
            // Without a matching frame, the given tag is used as the tag unchanged, before the bare message.
            val finalTag = if (caller != null) {
                builder.append("[").append(thread.name).append("] ")
                builder.append(caller.methodName).append(":").append(caller.lineNumber)
                builder.append(" ").append(message)
                caller.className
            } else {
                builder.append(message)
                tag
            }

            val finalMessage = builder.toString()
            val packageName = loggerSettings.packageName
            val lastPointIndex = finalTag.lastIndexOf('.') // com.vk.sdk.Class1
            // A tag without a dot, such as Network, is checked against the package prefix and
            // otherwise kept whole.
            val cleanCaller = when {
                lastPointIndex > 0 -> finalTag.substring(lastPointIndex + 1)
                finalTag.startsWith(packageName) && finalTag.length > packageName.length -> {
                    finalTag.substring(packageName.length + 1)
                }
                else -> finalTag
            }
            if (throwable == null) {
                targets.write(logType, cleanCaller, finalMessage)
            } else {
                targets.write(logType, cleanCaller, finalMessage, throwable)
            }
        }
    }

    /**
     * Uses the same enabled and off-bit gate as logInternal, but passes the caller and message on
     * unchanged, with no stack walk.
     */
    private fun writeToTargets(logType: LogType, caller: String, finalMessage: String, throwable: Throwable?) {
        if (enabled && !isLevelEnabled(1)) {
            if (throwable == null) {
                targets.write(logType, caller, finalMessage)
            } else {
                targets.write(logType, caller, finalMessage, throwable)
            }
        }
    }

    // находит автора в стеке
    private fun findCallerElement(thread: Thread, markerClass: String): StackTraceElement? {
        // Frames of the marker class must be seen first, so the stack-reading frames above them
        // are skipped.
        var found = false
        // Example: when MyActivity.onCreate calls logDebug, the walk passes getStackTrace and then
        // the L frames findCallerElement, logInternal, logObjects and logDebug, which set found;
        // the next frame, onCreate, is returned. If the marker class never appears, as with a
        // custom tag from logWithTag, the result is null.
        for (e in thread.stackTrace) {
            if (e.className == markerClass) found = true

            // первый элемент стека после кадров с указанным классом
            if (found && e.className != markerClass) {
                return e
            }
        }
        return null
    }

    @JvmStatic
    fun setLevelMask(vararg levels: Int) {
        // Example: setLevelMask(2, 16) gives 18, console plus ring files; passing 1 together with
        // any other flag turns logging off.
        var newLevel = 0
        levels.forEach { newLevel = newLevel or it }
        setLevel(newLevel)
    }

    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun logVerbose(vararg objects: Any?) {
        logObjects(LogType.v, *objects)
    }

    @JvmStatic
    fun logInfo(vararg objects: Any?) {
        logObjects(LogType.i, *objects)
    }


    @JvmStatic
    fun logDebug(vararg objects: Any?) {
        logObjects(LogType.d, *objects)
    }

    // short forms that callers use: debug and log write at debug level
    @JvmStatic fun debug(message: String) = logObjects(LogType.d, message)
    @JvmStatic fun log(message: String) = logObjects(LogType.d, message)

    @JvmStatic
    fun debug(vararg objects: Any?) {
        logObjects(LogType.d, *objects)
    }

    @JvmStatic
    fun logWarning(vararg objects: Any?) {
        logObjects(LogType.w, *objects)
    }

    @JvmStatic
    fun w(vararg objects: Any?) = logWarning(*objects)

    @JvmStatic
    fun logError(vararg objects: Any?) {
        logObjects(LogType.e, *objects)
    }

    // short form that callers use: e writes at error level
    @JvmStatic fun e(message: String) = logObjects(LogType.e, message)

    @JvmStatic
    fun logVerboseException(e: Throwable?, vararg objects: Any?) {
        logInternal(LogType.v, e, objects, L::class.java.name)
    }

    @JvmStatic
    fun logDebugException(e: Throwable?, vararg objects: Any?) {
        logInternal(LogType.d, e, objects, L::class.java.name)
    }

    @JvmStatic
    fun logWarningException(e: Throwable?, vararg objects: Any?) {
        logInternal(LogType.w, e, objects, L::class.java.name)
    }

    @JvmStatic
    fun logErrorException(e: Throwable?, vararg objects: Any?) {
        logInternal(LogType.e, e, objects, L::class.java.name)
    }

    @JvmStatic
    fun error(e: Throwable) = logErrorException(e)

    @JvmStatic
    fun logException(e: Throwable) {
        // The throwable is passed as a plain message object, so it is appended through its string
        // form and not handed on as a throwable.
        logObjects(LogType.e, e)
    }

    @JvmStatic
    fun logWithTag(logType: LogType, tag: String, throwable: Throwable?, vararg objects: Any?) {
        // The tag serves as the stack marker: the caller is the first frame after that class's
        // frames, and if none is found the tag itself is used.
        logInternal(logType, throwable, objects, tag)
    }

    // методы с тэгом пишут в таргеты напрямую, без поиска вызывающего в стеке
    @JvmStatic
    fun logTagged(logType: LogType, tag: String, message: String) {
        writeToTargets(logType, tag, message, null)
    }

    @JvmStatic
    fun logTaggedWithThrowable(logType: LogType, tag: String, message: String, throwable: Throwable) {
        writeToTargets(logType, tag, message, throwable)
    }

    // the same, under the names the media player and its logger call
    @JvmStatic
    fun log(tag: String, message: String) = writeToTargets(LogType.d, tag, message, null)

    @JvmStatic @JvmOverloads
    fun log(logType: LogType, tag: String, message: String, throwable: Throwable? = null) = writeToTargets(logType, tag, message, throwable)

    @JvmStatic
    fun logRemote(remoteLogType: RemoteLogType, vararg objects: Any?) {
        // loggerSettings is read before any enabled check, so initialize must run first; when no
        // LogType comes back, the message is dropped.
        val logType = loggerSettings.logTypeOf(remoteLogType)
        if (logType != null) {
            logObjects(logType, *objects)
        }
    }

    private fun hasFlag(value: Int, flag: Int): Boolean {
        // This parses as (value and flag) == flag, so a multi-bit flag is true only when all of
        // its bits are set: hasFlag(18, 18) is true, hasFlag(2, 18) is false.
        return value and flag == flag
    }

    fun isLevelEnabled(level: Int): Boolean {
        return hasFlag(this.level, level)
    }

    @JvmStatic
    fun isFileLoggingEnabled(): Boolean {
        return isLevelEnabled(4) ||
                isLevelEnabled(16) ||
                isLevelEnabled(8)
    }

    // обновить таргеты для записи лога, должен зависеть от установленных уровней
    private fun updateTargets() {
        // Called first so that targets from the previous mask never linger; when the off bit is
        // set, nothing is added back.
        targets.clear()
        if (isLevelEnabled(1)) {
            return
        }

        if (isLevelEnabled(2)) {
            targets.add(ConsoleTarget())
        }

        val fileSettings = this.fileSettings
        val fileHandler = this.fileListener

        // проверим, если файл недоступен, то уберем из уровней
        if (fileSettings == null || (fileHandler != null && !fileHandler.isFileAvailable())) {
            if (isLevelEnabled(2)) {
                level = 2
            } else {
                level = 1
            }
            return
        }

        var toStartLogging = false
        if (isLevelEnabled(4)) {
            // Each file flag adds its own FileTarget over the same fileSettings, so several file
            // flags can be active together.
            targets.add(FileTarget(fileSettings, OneFileWritable()))
            toStartLogging = true
        }
        if (isLevelEnabled(8)) {
            targets.add(FileTarget(fileSettings, LogcatFileWritable()))
            toStartLogging = true
        }
        if (isLevelEnabled(16)) {
            targets.add(FileTarget(fileSettings, RingFileWritable()))
            toStartLogging = true
        }

        // запоминаем, что запись лога в файл была запущена
        if (toStartLogging) {
            // Persisted so that checkStartLogging on the next initialize can pass the file name
            // back through restoreFileLogging.
            saveBoolean("isStartLogging", true)
        }
    }

    private fun saveBoolean(key: String, value: Boolean) {
        loggerSettings.preferences.edit().putBoolean(key, value).apply()
    }

    private fun readBoolean(key: String): Boolean {
        return loggerSettings.preferences.getBoolean(key, false)
    }

    // передает обработчику имя актуального файла лога (если запись в файл была запущена)
    @JvmStatic
    fun restoreFileLogging() {
        // Reads loggerSettings, so initialize must have run; a null file name or a null listener
        // skips the callback.
        val isStart = readBoolean("isStartLogging")
        if (isStart) {
            val fileSettings2 = fileSettings
            if (fileSettings2 != null) {
                val filename = fileSettings2.filePath()
                if (filename != null) {
                    fileListener?.setFileName(filename)
                }
            }
        }
    }

    private fun checkStartLogging() {
        // Runs only when loggerSettings.skipRestore is false; the flag is cleared after the restore,
        // so the name is handed over once until updateTargets sets the flag again.
        if (!loggerSettings.skipRestore) {
            restoreFileLogging()

            // сбрасываем флаг
            saveBoolean("isStartLogging", false)
        }
    }

    @JvmStatic
    fun stackTraceToString(stack: Array<out StackTraceElement>?): String {
        val buffer = StringBuilder()
        // Null or empty input yields an empty string; otherwise each frame ends with a newline.
        if (stack != null && !stack.isEmpty()) {
            stack.forEach { buffer.append(it.toString()).appendLine() }
        }
        return buffer.toString()
    }

    @JvmStatic
    private fun setLevel(level: Int) {
        // The mask is not checked here: any int is stored, and updateTargets may narrow it.
        this.level = level
        updateTargets()
    }

    /**
     * инициализирует лог на старте приложения
     * @param loggerBuilder билдер настроек лога
     * @param fileSettingsBuilder опциональный билдер настроек файлового лога
     * @param fileListener - обработчик готовности файлового лога
     */
    fun initialize(loggerBuilder: LoggerBuilder, fileSettingsBuilder: FileSettingsBuilder?, fileListener: LogFileHandler?) {
        // Fields are assigned before checkStartLogging because it reads loggerSettings,
        // fileSettings and fileListener, and enabled is set last. Targets are not built here, so
        // nothing is written until setLevelMask runs.
        this.fileListener = fileListener
        loggerSettings = loggerBuilder.build()
        fileSettings = fileSettingsBuilder?.build()
        checkStartLogging()
        enabled = true
    }
}
