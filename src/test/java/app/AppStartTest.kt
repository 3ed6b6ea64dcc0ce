/*
 * Launches the main activity once through Robolectric and checks the state after a first start.
 * The tab strip must hold four tabs whose titles match the four tab strings in order. The launch
 * counter in the app's shared preferences must read 1.
 */
package app

import app.core.AppPreferences
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.ui.activities.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsOnFourTitledTabsAndCountsTheLaunch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        assertEquals(
            listOf(R.string.tab_overview, R.string.tab_locator, R.string.tab_satellites, R.string.tab_location)
                .map { activity.getString(it) },
            titles
        )
        val preferences = MonitoringApplication.instance.preferences.sharedPreferences
        // The default of 0 only appears if the key was never written, so reading 1 shows that this
        // single launch was counted.
        assertEquals(1, preferences.getInt(AppPreferences.launchCounterKey, 0))
    }
}
