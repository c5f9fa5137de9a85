/*
 * Stores small IM UI settings in a private SharedPreferences file named im_prefs. Each setter
 * writes and applies one key, and each getter reads the cached value or falls back to a default
 * when the key is absent. Changing the default dialogs filter both saves its id and emits the
 * filter on defaultDialogsFilterObservable. warmUp is meant for a worker thread, so the file is
 * already loaded when the UI thread first reads it.
 */
package com.vk.im.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import com.vk.core.util.AppContextHolder
import com.vk.im.engine.models.camera.CameraState
import com.vk.im.engine.models.dialogs.DialogsFilter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

@SuppressLint("StaticFieldLeak")
@UiThread
object ImUiPrefs {
    /**
     * Opened on first use, so AppContextHolder.context must be set before any member that touches
     * prefs runs.
     */
    private val prefs: SharedPreferences by lazy { AppContextHolder.context.getSharedPreferences("im_prefs", Context.MODE_PRIVATE) }
    /**
     * Each access makes a new Editor, so every setter writes and applies only its own key.
     */
    private val editor get() = prefs.edit()

    private val stringSubject = PublishSubject.create<String>()

    val stringObservable: Observable<String> = stringSubject

    fun setContactsRequestTime(time: Long) = editor.putLong("contacts_request_time", time).apply()

    fun setLastCameraSource(state: CameraState) = editor.putInt("last_camera_source", state.id).apply()

    fun setDefaultDialogsFilter(filter: DialogsFilter) {
        editor.putInt("default_dialogs_filter", filter.id).apply()
        defaultDialogsFilterObservable.onNext(filter)
    }

    fun setBusinessNotifyPullFromTipShown(shown: Boolean) =
        editor.putBoolean("pref_cfg_business_notify_pull_from_tip_shown", shown).apply()

    fun isBusinessNotifyPullFromTipShown() =
        prefs.getBoolean("pref_cfg_business_notify_pull_from_tip_shown", false)

    fun setStorageTrimLastRunTimeMs(timestamp: Long) =
        editor.putLong("storage_trim_last_run_time_ms", timestamp).apply()

    fun setCasperChatInfoDialogShown(shown: Boolean) =
        editor.putBoolean("pref_cfg_casper_chat_info_dialog_shown", shown).apply()

    fun isCasperChatInfoDialogShown() =
        prefs.getBoolean("pref_cfg_casper_chat_info_dialog_shown", false)

    val dialogBackgroundUri get() = prefs.getString("pref_dialog_background_uri", "default").orEmpty()

    /**
     * -1 means no request time has been stored yet.
     */
    val contactsRequestTime get() = prefs.getLong("contacts_request_time", -1L)

    /**
     * An id with no matching filter falls back to MAIN, which is also the value used when nothing
     * is stored.
     */
    val defaultDialogsFilter: DialogsFilter
        get() = DialogsFilter.fromId(
            prefs.getInt("default_dialogs_filter", DialogsFilter.MAIN.id),
            DialogsFilter.MAIN
        )

    val defaultDialogsFilterObservable by lazy {
        PublishSubject.create<DialogsFilter>()
    }

    val defaultContactsSortObservable by lazy {
        PublishSubject.create<String>()
    }

    val cacheLifetimeMillis = TimeUnit.HOURS.toMillis(6L)

    init {
        // Subjects created during initialization but not kept
        PublishSubject.create<Boolean>()
        PublishSubject.create<String>()
        PublishSubject.create<Boolean>()
        PublishSubject.create<Boolean>()
    }

    val storageTrimLastRunTimeMs get() = prefs.getLong("storage_trim_last_run_time_ms", 0L)

    /**
     * Fetches all SharedPrefs keys
     */
    @WorkerThread
    fun warmUp() {
        // Reading all keys forces the file to load; the returned map is discarded.
        prefs.all
    }
}
