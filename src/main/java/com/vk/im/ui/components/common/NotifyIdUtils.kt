package com.vk.im.ui.components.common

import com.vk.core.util.ToastUtils
import com.vk.log.L

/** Shows notices and errors to the user as toasts. */
object NotifyIdUtils {

    fun showNotify(notifyId: NotifyId) = ToastUtils.showToast(notifyId.textResId)

    fun showError(e: Throwable) {
        L.logError(e)
        ToastUtils.show(e.message ?: e.javaClass.simpleName)
    }
}
