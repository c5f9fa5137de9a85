package com.vk.music.ui.common

import com.vk.core.util.ToastUtils
import com.vtosters.lite.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object MusicUI {

    /** The texts that tell the user a music action is done. */
    object Notifications {
        @JvmStatic
        fun followPlaylist(): Int = R.string.music_follow_playlist_done
    }

    /** Results on the main thread, with the toast [textRes] for each. */
    @JvmStatic
    fun <T> withToast(observable: Observable<T>, textRes: Int): Observable<T> =
            observable.observeOn(AndroidSchedulers.mainThread()).doOnNext { ToastUtils.show(textRes) }

    @JvmStatic
    fun <T> withNotifications(observable: Observable<T>, textRes: Int): Observable<T> = withToast(observable, textRes)
}
