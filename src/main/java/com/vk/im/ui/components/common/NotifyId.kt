package com.vk.im.ui.components.common

import androidx.annotation.StringRes

/** A notice for the user, by the string that tells it. */
class NotifyId(@StringRes val textResId: Int)
