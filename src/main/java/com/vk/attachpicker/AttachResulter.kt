package com.vk.attachpicker

import android.content.Intent

/** The host of an attach screen: receives the chosen attachments. */
interface AttachResulter {
    fun onAttachResult(intent: Intent)
}
