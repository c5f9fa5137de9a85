package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

/** Binds the row again with its last arguments. */
fun VhBase.rebind() = bind(bindArgs)
