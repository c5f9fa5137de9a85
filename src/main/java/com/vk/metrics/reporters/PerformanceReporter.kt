/*
 * Gathers app performance signals into one singleton and turns what a shared PerformanceStorage
 * holds into a PerformanceMetrics snapshot. initialize must run first: it reads the debuggable
 * flag, fills the checker list from ANR plus a MemoryChecker, optionally creates the
 * large-transaction checker and registers a lifecycle listener. start and stop, reached from Java
 * through dispatchStart and dispatchStop, resume or pause ANR and then every listed checker. ANR
 * and large-transaction callbacks log and forward to VkTracker, and trackScroll lazily creates one
 * scroll checker that writes into the same storage collectMetrics later reads.
 */
package com.vk.metrics.reporters

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.view.Choreographer
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView
import b.h.n.AppLifecycleDispatcher
import b.h.q.MetricPrefs
import b.h.q.c.a.AppStartDurationChecker
import core.common.metrics.performance.profiler.PerformanceProfiler
import base.metrics.performance.common.checkers.PerformanceChecker
import core.common.metrics.performance.shared.PerformanceStorage
import com.vk.log.L
import com.vk.metrics.eventtracking.VkTracker
import com.vk.metrics.performance.anr.ANR
import com.vk.metrics.performance.memory.LargeTransactionChecker
import com.vk.metrics.performance.memory.MemoryChecker
import com.vk.metrics.performance.scroll.ScreenScrollPerformanceChecker
import com.vk.metrics.performance.scroll.ScrollScreenType
import java.util.concurrent.TimeUnit

object PerformanceReporter : ANR.AnrListener, LargeTransactionChecker.LargeTransactionListener {
  /**
   * Two seconds, 2000 ms: calculateScrollPercent returns null for any screen whose total scroll
   * time is below this.
   */
  private val minDurationMillis = TimeUnit.SECONDS.toMillis(2)

  /**
   * Because PerformanceReporter is an object, the only value a caller can pass here is the
   * singleton itself.
   */
  @JvmStatic
  fun dispatchStart(reporter: PerformanceReporter) {
    reporter.start()
  }

  @JvmStatic
  fun dispatchStop(reporter: PerformanceReporter) {
    reporter.stop()
  }

  /**
   * Stays false until initialize reads the application flags.
   */
  private var debuggable      = false
  /**
   * Empty before initialize, so start and stop then only resume or pause anr.
   */
  private val checkers        = ArrayList<PerformanceChecker>()
  val appStartChecker         = AppStartDurationChecker()
  val storage                 = PerformanceStorage()
  val profiler                = PerformanceProfiler()
  /**
   * Built with this object as its listener, so its reports arrive in onAnr.
   */
  private var anr             = ANR(this)
  /**
   * Created only if the metric preference equals "1" when initialize runs; otherwise it stays
   * null.
   */
  private var largeTransactionChecker: LargeTransactionChecker? = null
  /**
   * Created on the first trackScroll call and then reused for every screen type.
   */
  private var scrollChecker: ScreenScrollPerformanceChecker? = null

  fun getDebuggable() = debuggable

  /**
   * Snapshot built by collectMetrics; every field is nullable, and null means storage had no
   * usable value.
   */
  class PerformanceMetrics(
    val ramSize: Int?,
    val appLoadingTime: Long?,
    val appInitTime: Long?,
    val appFirstScreenTime: Long?,
    val appFirstFeedDataTime: Long?,
    val appFirstLongpollConnection: Long?,
    val appFtrFeed: Int?,
    val appFtrDiscover: Int?,
    val appFtrDialogs: Int?,
    val appFtrDialog: Int?,
    val appFtrFriends: Int?,
    val appFtrFeedVideo: Int?,
    val netUsageStart: Int?,
    val netUsage: Int?,
    val netLoadApiCount: Int?,
    val netBackgroundTraffic: Int?,
    val netErrorCount: Int?,
    val appAnr: Boolean?
  ) {
    /**
     * Two snapshots are equal only when all eighteen fields match, nulls included.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is PerformanceMetrics) return false

      return ramSize == other.ramSize
        && appLoadingTime == other.appLoadingTime
        && appInitTime == other.appInitTime
        && appFirstScreenTime == other.appFirstScreenTime
        && appFirstFeedDataTime == other.appFirstFeedDataTime
        && appFirstLongpollConnection == other.appFirstLongpollConnection
        && appFtrFeed == other.appFtrFeed
        && appFtrDiscover == other.appFtrDiscover
        && appFtrDialogs == other.appFtrDialogs
        && appFtrDialog == other.appFtrDialog
        && appFtrFriends == other.appFtrFriends
        && appFtrFeedVideo == other.appFtrFeedVideo
        && netUsageStart == other.netUsageStart
        && netUsage == other.netUsage
        && netLoadApiCount == other.netLoadApiCount
        && netBackgroundTraffic == other.netBackgroundTraffic
        && netErrorCount == other.netErrorCount
        && appAnr == other.appAnr
    }

    override fun hashCode(): Int {
      // Standard 31-multiplier hash over the same fields equals compares, with a null field
      // contributing 0, so equal snapshots hash alike.
      var result = ramSize?.hashCode() ?: 0
      result = 31 * result + (appLoadingTime?.hashCode() ?: 0)
      result = 31 * result + (appInitTime?.hashCode() ?: 0)
      result = 31 * result + (appFirstScreenTime?.hashCode() ?: 0)
      result = 31 * result + (appFirstFeedDataTime?.hashCode() ?: 0)
      result = 31 * result + (appFirstLongpollConnection?.hashCode() ?: 0)
      result = 31 * result + (appFtrFeed?.hashCode() ?: 0)
      result = 31 * result + (appFtrDiscover?.hashCode() ?: 0)
      result = 31 * result + (appFtrDialogs?.hashCode() ?: 0)
      result = 31 * result + (appFtrDialog?.hashCode() ?: 0)
      result = 31 * result + (appFtrFriends?.hashCode() ?: 0)
      result = 31 * result + (appFtrFeedVideo?.hashCode() ?: 0)
      result = 31 * result + (netUsageStart?.hashCode() ?: 0)
      result = 31 * result + (netUsage?.hashCode() ?: 0)
      result = 31 * result + (netLoadApiCount?.hashCode() ?: 0)
      result = 31 * result + (netBackgroundTraffic?.hashCode() ?: 0)
      result = 31 * result + (netErrorCount?.hashCode() ?: 0)
      result = 31 * result + (appAnr?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      // The last field is printed under the label appANR.
      return "PerformanceMetrics(ramSize=$ramSize, appLoadingTime=$appLoadingTime, appInitTime=$appInitTime, appFirstScreenTime=$appFirstScreenTime, appFirstFeedDataTime=$appFirstFeedDataTime, appFirstLongpollConnection=$appFirstLongpollConnection, appFtrFeed=$appFtrFeed, appFtrDiscover=$appFtrDiscover, appFtrDialogs=$appFtrDialogs, appFtrDialog=$appFtrDialog, appFtrFriends=$appFtrFriends, appFtrFeedVideo=$appFtrFeedVideo, netUsageStart=$netUsageStart, netUsage=$netUsage, netLoadApiCount=$netLoadApiCount, netBackgroundTraffic=$netBackgroundTraffic, netErrorCount=$netErrorCount, appANR=$appAnr)"
    }
  }

  // Share of the measured scroll time as a percentage; null below the minimum duration
  private fun calculateScrollPercent(type: ScrollScreenType): Int? {
    // No recorded scroll duration for the type gives null at once.
    val loadingDuration   = storage.getScrollDuration(type)?.totalMillis() ?: return null
    // For example, 1999 ms of scrolling is under the 2000 ms minimum and yields null.
    return if (loadingDuration < minDurationMillis) {
      null
    } else {
      val scrollDuration = storage.getDroppedFramesDuration(type)?.totalMillis() ?: return null
      // For example, 500 ms of dropped frames over 4000 ms of scrolling gives 500 * 100 / 4000 =
      // 12.5, which toInt truncates to 12.
      return (scrollDuration * 100f / loadingDuration).toInt()
    }
  }

  private fun start() {
    // anr is resumed first, then each checker in list order; stop mirrors this with pause.
    anr.resume()
    checkers.forEach { it.start() }
  }

  private fun stop() {
    anr.pause()
    checkers.forEach { it.stop() }
  }

  override fun onAnr(duration: Long, stackTrace: Throwable) {
    L.e("ERROR: <<<==== ANR ====>>> on main thread with $duration ms")

    // Only the exact durations 400 and 5000 lead to further action; any other duration is only
    // written to the log.
    when (duration) {
      400L -> {
        VkTracker.logException(stackTrace)
      }
      5000L -> {
        // Marking storage first makes the appAnr field of later collectMetrics calls report the
        // event.
        storage.markAnr()
        VkTracker.logException(stackTrace)
        VkTracker.logEvent("PERF.APP.ANR")
      }
    }
  }

  @SuppressLint("NewApi")
  fun initialize(context: Context) {
    // TextUtils.equals returns false when the stored value is null, so a missing preference leaves
    // the checker off.
    if (TextUtils.equals(MetricPrefs.getString("config_app_performance_enable"), "1")) {
      // The null check keeps repeated initialize calls from creating a second checker.
      if (largeTransactionChecker == null) {
        largeTransactionChecker = LargeTransactionChecker(this, context)
      }
    }
    // True when the app is built with the debuggable flag set.
    debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    // Guarding on an empty list keeps repeated initialize calls from adding the ANR checkers and a
    // MemoryChecker twice.
    if (checkers.isEmpty()) {
      checkers.addAll(anr.getCheckers())
      checkers.add(MemoryChecker(context))
    }
    AppLifecycleDispatcher.addListener(LifecycleListener())
  }

  @UiThread
  fun trackScroll(type: ScrollScreenType, view: RecyclerView) {
    // Create screen scroll checker
    if (scrollChecker == null) {
      // Uses the Choreographer of the calling thread, which the UiThread annotation expects to be
      // the main thread.
      scrollChecker = ScreenScrollPerformanceChecker(Choreographer.getInstance(), storage)
    }
    scrollChecker?.track(type, view)
  }

  override fun onLargeTransaction(throwable: Throwable) {
    L.e("ERROR: <<<==== LARGE TRANSACTION ====>>>")
    // The exception goes to VkTracker before the named event, matching the order used for the 5000
    // ms ANR.
    VkTracker.logException(throwable)
    VkTracker.logEvent("PERF.APP.LARGE.TRANSACTION")
  }

  fun collectMetrics(): PerformanceMetrics {
    var startTime: Long? = storage.getAppLoadingTime()
    var initTime: Long? = storage.getAppInitTime()

    // Both times are kept only when both exist and loading is not earlier than init.
    if (startTime != null && initTime != null) {
      // For example, loading 800 and init 1000 give -200, so both become null; equal values give 0
      // and are kept.
      if (startTime - initTime < 0) {
        L.e("Hmm, loadingTime=$startTime less then initTime=$initTime")
        startTime = null
        initTime = null
      }
    }

    return PerformanceMetrics(
      ramSize = storage.getRamSize(),
      appLoadingTime = startTime,
      appInitTime = initTime,
      appFirstScreenTime = storage.getAppFirstScreenTime(),
      appFirstFeedDataTime = storage.getAppFirstFeedDataTime(),
      appFirstLongpollConnection = storage.getAppFirstLongpollConnection(),
      appFtrFeed = calculateScrollPercent(ScrollScreenType.FEED),
      appFtrDiscover = calculateScrollPercent(ScrollScreenType.DISCOVER),
      appFtrDialogs = calculateScrollPercent(ScrollScreenType.DIALOGS),
      appFtrDialog = calculateScrollPercent(ScrollScreenType.DIALOG),
      appFtrFriends = calculateScrollPercent(ScrollScreenType.FRIENDS),
      appFtrFeedVideo = calculateScrollPercent(ScrollScreenType.FEED_VIDEO),
      netUsageStart = storage.getNetUsageStart()?.toInt(),
      netUsage = storage.getNetUsage()?.toInt(),
      netLoadApiCount = storage.getNetLoadApiCount(),
      netBackgroundTraffic = storage.getNetBackgroundTraffic()?.toInt(),
      netErrorCount = storage.getNetErrorCount(),
      appAnr = storage.getAppAnr()
    )
  }
}
