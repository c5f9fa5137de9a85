package com.vk.im.ui.components.common

import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.log.L
import com.vtosters.lite.R

/** Notices and errors of the messenger's screens: their text, a toast, and the log. */
object NotifyIdUtils {

    fun showNotify(notifyId: NotifyId) = ToastUtils.show(notifyId.textResId)

    fun getErrorText(e: Throwable): CharSequence =
        e.message?.takeIf { it.isNotBlank() } ?: AppContextHolder.context.getString(R.string.vkim_error_unknown)

    fun showError(e: Throwable) {
        report(e)
        ToastUtils.show(getErrorText(e).toString())
    }

    fun report(e: Throwable) {
        L.logError(e)
    }
}
