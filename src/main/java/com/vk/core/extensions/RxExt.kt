package com.vk.core.extensions

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.vk.log.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** Subscribes, logging an error instead of throwing it. */
fun <T> Observable<T>.subscribeSafe(): Disposable = subscribe({ }, { L.logErrorException(it) })

fun <T> Observable<T>.subscribeSafely(): Disposable = subscribeSafe()

fun <T> Observable<T>.subscribeSilently(): Disposable = subscribeSafe()

/**
 * Shows a progress dialog from subscription until the stream ends, when [context] is an Activity;
 * results come on the main thread.
 */
fun <T> Observable<T>.withProgress(context: Context): Observable<T> {
    var dialog: ProgressDialog? = null
    return observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { if (context is Activity) dialog = ProgressDialog.show(context, null, null, true) }
            .doFinally { dialog?.dismiss() }
}

fun <T> Observable<T>.wrapProgress(context: Context): Observable<T> = withProgress(context)
