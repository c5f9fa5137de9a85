/* Part of the messenger engine stand-in (see ImEngine): a command that the UI submits to the engine. */
package com.vk.im.engine.commands

import com.vk.im.engine.ImEngine

abstract class ImEngineCmd<T> {
    /** Runs against the engine's memory; the engine runs one command at a time. */
    abstract fun onExecute(engine: ImEngine): T
}
