package com.vk.core.util

import com.vk.log.L
import io.reactivex.functions.Consumer

object RxUtil {

    /** An error consumer that logs the error. */
    @JvmStatic
    fun logError(): Consumer<Throwable> = Consumer { L.logErrorException(it) }
}
