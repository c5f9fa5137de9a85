package com.vk.core.extensions

import android.app.ProgressDialog
import android.content.Context
import io.reactivex.Observable

/** Shows a progress dialog from subscription until the observable ends or is disposed. */
fun <T> Observable<T>.wrapProgress(context: Context): Observable<T> {
    var dialog: ProgressDialog? = null
    return doOnSubscribe { dialog = ProgressDialog.show(context, null, null, true, false) }
            .doFinally { dialog?.dismiss() }
}
