/*
 * Watches for screenshots while tracking is on and, for each detection delivered on the main
 * scheduler, submits a screenshot notification command for the current dialog when the permission
 * helper allows it. The dialog and message providers are called at each event, so the check uses
 * the screen's state at that moment. The subscription lives from startTracking until stopTracking
 * disposes it.
 */
package com.vk.im.ui.utils

import android.content.Context
import androidx.annotation.UiThread
import com.vk.core.concurrent.VkExecutors
import com.vk.core.screenshot.ScreenshotDetector
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.MsgSendScreenshotNotifyCmd
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.MsgPermissionHelper
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

@UiThread
class DialogScreenshotTracker(context: Context,
		private val imEngine: ImEngine,
		private val dialogProvider: () -> Dialog?,
		private val messagesProvider: () -> Collection<Msg>?) {
	
	/**
	 * Created on first use, so no detector exists until startTracking; it holds the application
	 * context rather than the passed one.
	 */
	private val detector: ScreenshotDetector by lazy { ScreenshotDetector(context.applicationContext) }
	private var subscription: Disposable? = null
	
	fun startTracking() {
		subscription = detector.observe().observeOn(VkExecutors.mainScheduler)
				.subscribeBy(onError = { }, onNext = {
					val dialog = dialogProvider()
					val msgs = messagesProvider()
					val enabled = MsgPermissionHelper.canNotifyAboutScreenshot(dialog, msgs)
					if (dialog != null && enabled) {
						imEngine.submitCommand(MsgSendScreenshotNotifyCmd(dialog.id))
					}
				})
	}
	
	fun stopTracking() {
		subscription?.dispose()
		subscription = null
	}
}
