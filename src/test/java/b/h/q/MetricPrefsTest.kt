/*
 * Stores a string, a boolean and a numeric string in MetricPrefs and reads them back. getInt
 * parses the stored string and falls back to its default when it can't.
 */
package b.h.q

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetricPrefsTest {

    @Test
    fun valuesAreKeptAndReadBackWithIntsParsedFromStrings() {
        // the App has called MetricPrefs.init at its start
        MetricPrefs.putString("config_app_theme", "dark")
        MetricPrefs.putBoolean("flag", true)
        MetricPrefs.putString("count", "42")
        assertEquals("dark", MetricPrefs.getString("config_app_theme"))
        assertEquals(true, MetricPrefs.getBoolean("flag"))
        assertEquals(42, MetricPrefs.getInt("count", 0))

        // "many" can't be parsed, so getInt gives the default 7. A missing key gives the default
        // passed in, an empty string from getString and false from getBoolean.
        MetricPrefs.putString("count", "many")
        assertEquals(7, MetricPrefs.getInt("count", 7))
        assertEquals(3, MetricPrefs.getInt("absent", 3))
        assertEquals("", MetricPrefs.getString("absent"))
        assertEquals(false, MetricPrefs.getBoolean(""))
    }
}
