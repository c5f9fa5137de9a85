// Stand-in for the myTarget ad SDK's instream-ad player interface (under the names the app calls).
package com.my.target.i3

import android.net.Uri
import android.view.View

/** The player the ad SDK plays its banners through. */
interface InstreamAdPlayer {
    fun getView(): View
    fun playAdVideo(uri: Uri, videoWidth: Int, videoHeight: Int)
    fun playAdVideo(uri: Uri, videoWidth: Int, videoHeight: Int, position: Float)
    /** sets the listener */
    fun a(listener: a?)
    /** pauses */
    fun a()
    /** resumes */
    fun b()
    /** stops */
    fun c()
    /** duration, s */
    fun d(): Float
    /** position, s */
    fun e(): Float
    /** sets the volume */
    fun a(volume: Float)

    /** What the player tells the SDK. */
    interface a {
        /** started */
        fun a()
        /** paused */
        fun b()
        /** stopped */
        fun c()
        /** resumed */
        fun d()
        /** completed */
        fun e()
        /** error */
        fun a(reason: String)
        /** volume changed */
        fun a(volume: Float)
    }
}
