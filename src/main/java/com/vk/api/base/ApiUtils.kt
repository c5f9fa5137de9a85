package com.vk.api.base

import android.content.Context
import android.widget.Toast
import com.vk.api.sdk.exceptions.VKApiExecutionException

object ApiUtils {

    /** Shows the API's error message to the user. */
    @JvmStatic
    fun showError(context: Context, error: VKApiExecutionException) {
        Toast.makeText(context, error.errorMsg, Toast.LENGTH_SHORT).show()
    }
}
