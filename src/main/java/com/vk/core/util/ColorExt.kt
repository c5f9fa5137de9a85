/*
 * Reads a colour resource through ContextCompat, on old platforms too.
 */
package com.vk.core.util

import androidx.core.content.ContextCompat
import android.content.Context

fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)
