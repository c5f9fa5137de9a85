package com.vk.im.ui.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

/** A part of a screen that owns a view controller: its host creates the view, then starts and stops it. */
abstract class Component {

    abstract fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, stub: ViewStub, bundle: Bundle?): View

    open fun start() {}

    open fun stop() {}

    open fun onDestroyView() {}
}
