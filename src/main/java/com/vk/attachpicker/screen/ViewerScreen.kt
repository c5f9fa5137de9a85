package com.vk.attachpicker.screen

/** The full-screen viewer of local media; its callbacks find the grid cell behind a position. */
abstract class ViewerScreen : BaseViewerScreen() {
    interface ViewerScreenCallbacks {
        fun getViewerItemAt(position: Int): BaseViewerScreen.ViewerItem?
    }
}
