package base.core.app.build

/** What build of the app this is. */
object BuildInfo {

    /** The standalone video app shows owners instead of counters; this program is the full app. */
    @JvmStatic
    fun isStandalone(): Boolean = false
}
