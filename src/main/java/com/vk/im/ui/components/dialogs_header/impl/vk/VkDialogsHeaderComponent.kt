/*
 * A toolbar header component for the dialogs screen. Once its view is created, it hands loading
 * state, lifecycle and filter calls to a delegate. Events from its view controller go to an
 * optional outside callback, except hint requests, which it serves itself. Hints load from cache
 * and then from the actual source, and the controller receives each result on the main thread.
 */
package com.vk.im.ui.components.dialogs_header.impl.vk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import androidx.appcompat.widget.Toolbar
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.contacts.HintsGetCmd
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.components.dialogs_header.vc.DialogsHeaderVc
import com.vk.im.ui.components.dialogs_header.vc.DialogsHeaderVcCallback
import com.vk.im.ui.components.dialogs_list.SelectionMode
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.dialogs_header.DialogHeaderComponentDelegate
import com.vk.im.ui.components.dialogs_header.DialogsHeaderCallback
import com.vk.im.ui.components.dialogs_header.DialogsHeaderComponent
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

@UiThread
class VkDialogsHeaderComponent(
        private val imEngine: ImEngine,
        private val toolbar: Toolbar,
        private val selectionMode: SelectionMode,
        private val title: String
) : Component(), DialogsHeaderComponent {

    /**
     * Both fields are set only in onCreateView. start, stop, setLoading and applyFilter throw if
     * they are called before it.
     */
    private lateinit var vc: DialogsHeaderVc
    private lateinit var delegate: DialogHeaderComponentDelegate

    /**
     * This may be null. Every forwarded event is then silently dropped.
     */
    private var callback: DialogsHeaderCallback? = null

    /**
     * This tracks the single active hints load so that a new request or view destruction can
     * cancel it.
     */
    private var loadDisposable: Disposable? = null

    fun setCallback(callback: DialogsHeaderCallback?) {
        this.callback = callback
    }

    fun getCallback(): DialogsHeaderCallback? {
        return callback
    }

    override fun setLoading(isLoading: Boolean) {
        delegate.setLoading(isLoading)
    }

    override fun start() {
        delegate.start()
    }

    override fun stop() {
        delegate.stop()
    }

    override fun applyFilter(filter: DialogsFilter) {
        delegate.applyFilter(filter)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, stub: ViewStub, bundle: Bundle?): View {
        vc = VkDialogsHeaderVc(inflater, toolbar, selectionMode, title)
        vc.setCallback(VcCallback())
        delegate = DialogHeaderComponentDelegate(imEngine, this, vc)
        // The delegate starts from the engine's current background sync state rather than waiting
        // for a change.
        val state: ImBgSyncState = imEngine.bgSyncState
        delegate.setBgSyncState(state)
        return vc.getView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the callback stops the controller from reaching this component after the view
        // is gone.
        vc.setCallback(null)
        loadDisposable?.dispose()
        loadDisposable = null
    }

    // Loads cached hints first, then the actual ones
    private fun loadHints() {
        // The two commands differ only in source, so the same hints query runs against cache and
        // then the actual source.
        val cached = HintsGetCmd(5, Source.CACHE, null)
        val network = HintsGetCmd(5, Source.ACTUAL, null)
        // A repeated request cancels the earlier load, so results from two loads never interleave.
        loadDisposable?.dispose()
        // concatWith subscribes to the actual request only after the cached one finishes. setHints
        // can therefore run twice: first with cached data, then with fresh data. doFinally clears
        // the field on completion, error or disposal.
        loadDisposable = imEngine.submitSingle(this, cached).concatWith(imEngine.submitSingle(this, network))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { loadDisposable = null })
                .subscribe(Consumer<List<Profile>> { vc.setHints(it) })
    }

    private inner class VcCallback : DialogsHeaderVcCallback {
        override fun onFilterChanged(filter: DialogsFilter) {
            callback?.onFilterChanged(filter)
        }

        override fun onTitleClick() {
            callback?.onTitleClick()
        }

        override fun onSearchClick() {
            callback?.onSearchClick()
        }

        /**
         * Hint loading is handled here and is never forwarded to the outside callback.
         */
        override fun onHintsRequested() {
            loadHints()
        }

        override fun onCreateChatClick() {
            callback?.onCreateChatClick()
        }

        override fun onProfileClick(p: Profile) {
            callback?.onProfileClick(p)
        }
    }
}
