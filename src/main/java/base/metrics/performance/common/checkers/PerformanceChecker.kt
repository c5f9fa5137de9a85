package base.metrics.performance.common.checkers

/** A check that PerformanceReporter starts while the app is in the foreground and stops when it leaves. */
abstract class PerformanceChecker {
    abstract fun start()
    abstract fun stop()
}
