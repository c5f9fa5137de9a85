package com.vk.libvideo.live.base

import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.libvideo.StringRes

/** Shows a failed live call to the user. */
object ErrorDisplayHelper {

    @JvmStatic
    fun showError(error: Throwable) = ToastUtils.show(error.message ?: AppContextHolder.context.getString(StringRes.error))
}
