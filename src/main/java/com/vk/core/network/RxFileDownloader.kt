package com.vk.core.network

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URL

/** Downloads a file on a background thread. */
object RxFileDownloader {

    /** Where a download stands: [completed] once the whole [file] is written. */
    class DownloadResult(val file: File, val completed: Boolean)

    /** Copies [url] (http(s), or file: with a path that may be relative to the working folder) to [destination]. */
    @JvmStatic
    fun download(url: String, destination: File): Observable<DownloadResult> = Observable.fromCallable {
        destination.parentFile?.mkdirs()
        URL(url).openStream().use { input -> destination.outputStream().use { input.copyTo(it) } }
        DownloadResult(destination, true)
    }.subscribeOn(Schedulers.io())
}
