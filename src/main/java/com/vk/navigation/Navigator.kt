package com.vk.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Opens the screen [screen] with [args] as its extras. Screens that this program does not hold
 * (artist page, search, editor, playlist picker, story camera) are opened by name and
 * so reach no Activity here.
 */
open class Navigator(private val screen: String) {
    val args = Bundle()

    open fun buildIntent(context: Context): Intent = Intent().setClassName(context, screen).putExtras(args)

    fun open(context: Context) {
        val intent = buildIntent(context)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
