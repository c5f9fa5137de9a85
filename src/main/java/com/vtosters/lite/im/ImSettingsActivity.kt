package com.vtosters.lite.im

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.facebook.drawee.backends.pipeline.Fresco
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.ImUiPrefs
import com.vk.im.ui.views.settings.LabelSettingsView
import com.vk.media.player.cache.AutoPlayCacheHolder
import com.vtosters.lite.R
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** The messenger's settings: rows of [LabelSettingsView] over [ImUiPrefs]; a tap on the filter row picks the next filter;
 *  the image cache row clears the images and the autoplay gifs kept on disk. */
class ImSettingsActivity : Activity() {

    private var filterSubscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.im_settings_title)
        setContentView(R.layout.im_settings)
        val filterRow = findViewById<LabelSettingsView>(R.id.im_settings_dialogs_filter)
        val names = resources.getStringArray(R.array.im_dialogs_filters)
        filterRow.subtitle = names[ImUiPrefs.defaultDialogsFilter.ordinal]
        filterSubscription = ImUiPrefs.defaultDialogsFilterObservable.subscribe { filterRow.subtitle = names[it.ordinal] }
        filterRow.setOnClickListener {
            val filters = DialogsFilter.values()
            ImUiPrefs.setDefaultDialogsFilter(filters[(ImUiPrefs.defaultDialogsFilter.ordinal + 1) % filters.size])
        }
        val backgroundRow = findViewById<LabelSettingsView>(R.id.im_settings_background)
        backgroundRow.subtitle = ImUiPrefs.dialogBackgroundUri
        val imageCacheRow = findViewById<LabelSettingsView>(R.id.im_settings_clear_image_cache)
        imageCacheRow.setOnClickListener {
            Fresco.getImagePipeline().clearCaches()
            Completable.fromAction { AutoPlayCacheHolder.clearCache() }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe { Toast.makeText(this, R.string.vkim_image_cache_cleared, Toast.LENGTH_SHORT).show() }
        }
        filterRow.applyTheme()
        backgroundRow.applyTheme()
        imageCacheRow.applyTheme()
    }

    override fun onDestroy() {
        filterSubscription?.dispose()
        super.onDestroy()
    }
}
