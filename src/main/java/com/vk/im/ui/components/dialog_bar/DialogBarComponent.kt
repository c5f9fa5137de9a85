/*
 * Shows the engine's bar for one dialog above the chat and acts on its buttons. The view starts
 * hidden; start asks the engine for the bar, and show reveals or hides the view by the result.
 * Every engine job goes through run, which delivers on the main thread and adds the job to jobs,
 * so onDestroyView can dispose them all. The latest hide or callback job is also kept in job, so
 * cancelling its progress dialog can dispose it. Link taps start a view intent directly.
 */
package com.vk.im.ui.components.dialog_bar

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogBarCallbackCmd
import com.vk.im.engine.commands.dialogs.DialogBarGetCmd
import com.vk.im.engine.commands.dialogs.DialogBarHideCmd
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarVc
import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarVcCallback
import com.vk.im.ui.views.span.OnSpanClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The bar above a chat: loads the dialog's bar from the engine into its view controller (hidden
 * when there is none), opens its links, and hides it or sends its callbacks with a progress dialog
 * whose cancel drops the job.
 */
class DialogBarComponent(private val context: Context, private val engine: ImEngine, private val dialogId: Int) : DialogBarVcCallback {

    private var vc: DialogBarVc? = null
    /**
     * Cleared in onDestroyView, which disposes every job still pending.
     */
    private val jobs = CompositeDisposable()
    /**
     * Only the latest hide or callback job, for the cancel handlers below.
     */
    private var job: Disposable? = null

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val vc = DialogBarVc(inflater, container)
        vc.callback = this
        vc.setOnSpanClickListener(OnSpanClickListener { onLinkClick(it) })
        // Stays gone until a loaded bar is shown, so an empty bar takes no space.
        vc.root.visibility = View.GONE
        this.vc = vc
        return vc.root
    }

    /** Loads the bar. */
    fun start() {
        vc?.showLoading()
        run(DialogBarGetCmd(dialogId)) { bar -> show(bar.get()) }
    }

    fun onDestroyView() {
        jobs.clear()
        vc?.dismissPopup()
        vc = null
    }

    private fun show(bar: ConversationBar?) {
        val vc = vc ?: return
        vc.root.visibility = if (bar == null) View.GONE else View.VISIBLE
        if (bar != null) vc.bind(bar)
    }

    override fun onHideClick() {
        vc?.showHideBarProgressDialog()
        job = run(DialogBarHideCmd(dialogId)) {
            vc?.hideProgress()
            show(null)
        }
    }

    override fun onLinkClick(link: String, type: ConversationBar.ButtonType) {
        val uri = Uri.parse(link).let { if (it.scheme == null) Uri.parse("https://$link") else it }
        try {
            // NEW_TASK is added because the context need not be an activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            vc?.reportError(e)
        }
    }

    override fun onCallbackClick(payload: String) {
        vc?.showInvokeCallbackProgressDialog()
        job = run(DialogBarCallbackCmd(dialogId, payload)) { vc?.hideProgress() }
    }

    override fun onHideBar() {
        // Cancelling the progress dialog drops the pending hide, so its result never arrives.
        job?.dispose()
    }

    override fun onInvokeCallback() {
        job?.dispose()
    }

    /** Runs [cmd] off the main thread; its result comes back on it. */
    private fun <T> run(cmd: ImEngineCmd<T>, onResult: (T) -> Unit): Disposable =
        engine.submitSingle(this, cmd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it) }, { e ->
                vc?.hideProgress()
                vc?.showError(e)
                // The bar is shown again on any error, so a failed hide leaves it visible.
                vc?.root?.visibility = View.VISIBLE
            }).also { jobs.add(it) }
}
