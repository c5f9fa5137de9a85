/*
 * Gives the RxJava scheduler that runs work on Android's main thread.
 */
package com.vk.core.concurrent

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

object VkExecutors {
    val mainScheduler: Scheduler get() = AndroidSchedulers.mainThread()
}
