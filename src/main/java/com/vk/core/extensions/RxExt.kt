package com.vk.core.extensions

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.vk.log.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** Shows a progress dialog from subscription until the observable ends or is disposed. */
fun <T> Observable<T>.wrapProgress(context: Context): Observable<T> {
    var dialog: ProgressDialog? = null
    return doOnSubscribe { dialog = ProgressDialog.show(context, null, null, true, false) }
            .doFinally { dialog?.dismiss() }
}

/** Results on the main thread, with a progress dialog while they come when [context] is an Activity. */
fun <T> Observable<T>.withProgress(context: Context): Observable<T> =
        observeOn(AndroidSchedulers.mainThread()).let { if (context is Activity) it.wrapProgress(context) else it }

/** Subscribes, logging an error instead of throwing it. */
fun <T> Observable<T>.subscribeSafe(): Disposable = subscribe({ }, { L.logErrorException(it) })
