/*
 * Provides setup and context-attachment entry points whose bodies are empty, and a per-activity
 * stream that completes immediately without emitting anything.
 */
package b.h.m

import android.app.Activity
import android.app.Application
import android.content.Context
import b.h.m.c.BugtrackerPermissionHelper
import io.reactivex.Observable

object BugtrackerController {
    fun initialize(application: Application,
                   account: (() -> Boolean),
                   permissionHelper: BugtrackerPermissionHelper,
                   debugging: Boolean = true) {}

    fun attachContext(context: Context?) {}

    /**
     * The activity argument is unused, so subscribers get only onComplete.
     */
    fun emptyStream(activity: Activity): Observable<Unit> {
        return Observable.empty()
    }
}
