package com.vk.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.vtosters.lite.R

object VerifyInfoHelper {

    /** The badge of a verified owner: the official one, else the milkshake one. */
    @JvmStatic
    fun getIcon(official: Boolean, milkshake: Boolean, context: Context): Drawable? =
            ContextCompat.getDrawable(context, if (official) R.drawable.ic_verified_12 else R.drawable.ic_milkshake_12)
}
