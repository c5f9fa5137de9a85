package com.vk.extensions

import android.view.View

fun View.setOnClick(listener: View.OnClickListener) {
    setOnClickListener(listener)
}
