/*
 * Robolectric tests that drive the satellite filter, sort and legend dialogs, the overflow menu
 * and the settings screen, and check that each choice is written to AppPreferences and reaches the
 * sky plot and the satellite list. Dialogs are opened through their buttons, or shown directly for
 * sorting. The main looper is then idled so the pending fragment transaction runs, and the dialog
 * is looked up again by its tag. Satellite data only arrives after startService, through
 * feedStatus and feedLocation. Preferences are written either through the dialogs or straight into
 * SharedPreferences before the activity starts.
 */
package app.ui.dialog

import android.location.GnssStatus.CONSTELLATION_GLONASS
import android.location.GnssStatus.CONSTELLATION_GPS
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.GridLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.recyclerview.widget.RecyclerView
import app.AppTest
import app.Sat
import app.core.AppPreferences
import app.core.ConstellationLabels
import app.core.SortOrder
import app.feedLocation
import app.feedStatus
import app.fragment
import app.gnssStatus
import app.location
import app.satellites.ui.LocationFragment
import app.satellites.ui.OverviewFragment
import app.satellites.ui.SatelliteFragment
import app.satellites.ui.SatelliteListFragment
import app.satellites.ui.SettingsFragment
import app.showTab
import app.startActivity
import app.startService
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.ui.activities.MainActivity
import com.beltarex.gpsmonitoring.ui.activities.PreferenceActivity
import com.beltarex.gpsmonitoring.ui.views.SatelliteView
import com.beltarex.gpsmonitoring.ui.views.SkyPlotView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogsTest : AppTest() {

    /**
     * A getter rather than a stored value, so each access reads the preferences of whichever
     * application instance the current test runs.
     */
    private val preferences get() = MonitoringApplication.instance.preferences

    /**
     * Maps each of the seven constellation checkboxes to the label the filter saves for it. Keys
     * are used to find and check views, and values are used to build the expected saved set.
     */
    private val boxes = mapOf(
        R.id.filterByBeidou to ConstellationLabels.beidouName, R.id.filterByGalileo to ConstellationLabels.galileoName,
        R.id.filterByGlonass to ConstellationLabels.glonassName, R.id.filterByGps to ConstellationLabels.gpsName,
        R.id.filterByIrnss to ConstellationLabels.irnssName, R.id.filterByQzss to ConstellationLabels.qzssName,
        R.id.filterBySbas to ConstellationLabels.sbasName
    )

    /**
     * The cast throws when no fragment with this tag is attached, so call it only while the filter
     * dialog is showing.
     */
    private fun MainActivity.filterDialog() = supportFragmentManager.findFragmentByTag("FilterSatellitesDialog") as FilterSatellitesDialog

    /**
     * commitNow removes the dialog at once, so a following openFilterDialog finds the new instance
     * and not the old one.
     */
    private fun MainActivity.closeFilterDialog() = supportFragmentManager.beginTransaction().remove(filterDialog()).commitNow()

    /**
     * Opens the dialog the way a user does, from the sky-plot tab's filter button. show() only
     * queues a transaction, so the looper must be idled before the view exists.
     */
    private fun MainActivity.openFilterDialog(): View {
        fragment<SatelliteFragment>().requireView().findViewById<View>(R.id.filterButton).performClick()
        ShadowLooper.idleMainLooper()
        return filterDialog().requireView()
    }

    private fun MainActivity.showSortDialog(target: Fragment): View {
        // Request code 1 ties the dialog to the fragment whose list it re-sorts; the test passes
        // the target itself instead of going through a button.
        SortSatellitesDialog().apply { setTargetFragment(target, 1) }.show(supportFragmentManager, "SortSatellitesDialog")
        ShadowLooper.idleMainLooper()
        return (supportFragmentManager.findFragmentByTag("SortSatellitesDialog") as SortSatellitesDialog).requireView()
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out, so a 320 by 400
     * pixel pass forces the visible rows to bind. Their number texts, such as "#1", are returned
     * in display order.
     */
    private fun MainActivity.listedNumbers(): List<String> {
        val list = fragment<SatelliteListFragment>().requireView().findViewById<RecyclerView>(R.id.list)
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 400)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.identificationNumber).text.toString() }
    }

    /**
     * The qualifiers give a w800dp-h1000dp screen, on which the dialog window is expected to be
     * 360 wide.
     */
    @Test
    @Config(qualifiers = "w800dp-h1000dp")
    fun filterDialogRestoresSavesAndRefiltersBothTabs() {
        val activity = startActivity().get()
        startService()
        activity.showTab(1)
        // GPS satellite 1 is used in the fix and GLONASS satellite 2 is not, so the two filters
        // can be told apart.
        feedStatus(gnssStatus(Sat(CONSTELLATION_GPS, 1, usedInFix = true), Sat(CONSTELLATION_GLONASS, 2)))
        var dialog = activity.openFilterDialog()
        // With no filter saved, all seven constellation boxes start checked and used-in-fix starts
        // unchecked.
        assertTrue(boxes.keys.all { dialog.findViewById<CheckBox>(it).isChecked })
        assertFalse(dialog.findViewById<CheckBox>(R.id.filterByUsedInFixCheckBox).isChecked)
        assertEquals(360, activity.filterDialog().requireDialog().window!!.attributes.width)

        // Unchecking a box saves at once, with no confirm step, and the sky plot re-filters so
        // that only satellite 1 remains.
        dialog.findViewById<CheckBox>(R.id.filterByGlonass).isChecked = false
        assertEquals(boxes.values.toSet() - ConstellationLabels.glonassName, preferences.getFilterConstellations())
        val sky = activity.fragment<SatelliteFragment>().requireView().findViewById<SkyPlotView>(R.id.skyPlotView)
        assertEquals(listOf(1), sky.satellites.map { it.identificationNumber })
        dialog.findViewById<CheckBox>(R.id.filterByUsedInFixCheckBox).isChecked = true
        assertTrue(preferences.isFilterByUsedInFix())

        // Closing and reopening checks that a fresh dialog restores both the constellation set and
        // the used-in-fix flag from preferences.
        activity.closeFilterDialog()
        dialog = activity.openFilterDialog()
        assertEquals(boxes.keys - R.id.filterByGlonass, boxes.keys.filter { dialog.findViewById<CheckBox>(it).isChecked }.toSet())
        assertTrue(dialog.findViewById<CheckBox>(R.id.filterByUsedInFixCheckBox).isChecked)

        activity.closeFilterDialog()
        activity.showTab(2)
        // GLONASS is still excluded and used-in-fix is still on, so of satellites 1, 2 and 3 only
        // the used GPS satellite 1 is listed.
        feedStatus(gnssStatus(Sat(CONSTELLATION_GPS, 1, usedInFix = true), Sat(CONSTELLATION_GLONASS, 2), Sat(CONSTELLATION_GPS, 3)))
        assertEquals(listOf("#1"), activity.listedNumbers())
        // The list tab has its own filter button, which opens a dialog under the same tag.
        // Unchecking used-in-fix there brings back GPS 3 but not GLONASS 2.
        activity.fragment<SatelliteListFragment>().requireView().findViewById<View>(R.id.filterButton).performClick()
        ShadowLooper.idleMainLooper()
        activity.filterDialog().requireView().findViewById<CheckBox>(R.id.filterByUsedInFixCheckBox).isChecked = false
        assertEquals(listOf("#1", "#3"), activity.listedNumbers())
    }

    /**
     * An empty saved set means no filter. Checking all seven boxes therefore saves the empty set
     * rather than all seven labels.
     */
    @Test
    fun checkingEveryConstellationSavesTheEmptySetMeaningNoFilter() {
        // Seeds a GPS-only filter before launch, so the dialog has to open with GPS as the only
        // checked box.
        preferences.sharedPreferences.edit().putStringSet(AppPreferences.filterByConstellationKey, setOf(ConstellationLabels.gpsName)).commit()
        val activity = startActivity().get()
        activity.showTab(1)
        val dialog = activity.openFilterDialog()
        assertEquals(listOf(R.id.filterByGps), boxes.keys.filter { dialog.findViewById<CheckBox>(it).isChecked })

        boxes.keys.forEach { dialog.findViewById<CheckBox>(it).isChecked = true }

        // The grid holds exactly the seven constellation boxes.
        assertEquals(7, dialog.findViewById<GridLayout>(R.id.filterByConstellationGridLayout).childCount)
        assertEquals(emptySet<String>(), preferences.getFilterConstellations())
    }

    /**
     * With the default type order, GPS 9 is listed before GLONASS 4. Switching to carrier-to-noise
     * saves BY_CARRIER_TO_NOISE and re-sorts the target, putting 45 dB-Hz (#4) ahead of 20 dB-Hz
     * (#9).
     */
    @Test
    fun sortDialogShowsTheSavedOrderAndResortsItsTarget() {
        val activity = startActivity().get()
        startService()
        activity.showTab(2)
        feedStatus(gnssStatus(Sat(CONSTELLATION_GLONASS, 4, cn0 = 45f), Sat(CONSTELLATION_GPS, 9, cn0 = 20f)))
        assertEquals(listOf("#9", "#4"), activity.listedNumbers())

        val dialog = activity.showSortDialog(activity.fragment<SatelliteListFragment>())
        // The dialog preselects the order read from preferences, BY_TYPE by default.
        assertTrue(dialog.findViewById<RadioButton>(R.id.sortByTypeRadioButton).isChecked)
        dialog.findViewById<RadioButton>(R.id.sortByCarrierToNoiseRadioButton).isChecked = true

        assertEquals(SortOrder.BY_CARRIER_TO_NOISE, preferences.sort)
        assertEquals(listOf("#4", "#9"), activity.listedNumbers())
    }

    /**
     * The info button opens the legend. Each row pairs a SatelliteView with a name, and the rows
     * run through constellations 0 to 7 in the label order asserted below.
     */
    @Test
    fun legendOpensFromTheSkyPlotWithEachConstellationsShapeAndName() {
        val activity = startActivity().get()
        activity.showTab(1)

        activity.fragment<SatelliteFragment>().requireView().findViewById<View>(R.id.infoButton).performClick()
        ShadowLooper.idleMainLooper()

        val legend = (activity.supportFragmentManager.findFragmentByTag("SatellitesLegendDialog") as SatellitesLegendDialog).requireView() as ViewGroup
        val rows = (0 until legend.childCount).map { legend.getChildAt(it) as ViewGroup }
        assertEquals((0..7).toList(), rows.map { (it.getChildAt(0) as SatelliteView).constellation })
        assertEquals(listOf(ConstellationLabels.unknownConstellationName, ConstellationLabels.gpsName, ConstellationLabels.sbasName,
            ConstellationLabels.glonassName, ConstellationLabels.qzssName, ConstellationLabels.beidouName,
            ConstellationLabels.galileoName, ConstellationLabels.irnssName), rows.map { (it.getChildAt(1) as TextView).text.toString() })
    }

    /**
     * The popup's content view is either the ListView itself or a group whose first child is the
     * list, so both shapes are accepted. Item 0 is the preferences entry, and clicking it starts
     * PreferenceActivity.
     */
    @Test
    fun overflowMenuOpensThePreferences() {
        val activity = startActivity().get()

        activity.findViewById<View>(R.id.menuButton).performClick()
        ShadowLooper.idleMainLooper()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let {
            it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView
        }
        assertEquals(activity.getString(R.string.menu_preferences_title), (menu.adapter.getItem(0) as android.view.MenuItem).title.toString())
        menu.performItemClick(null, 0, 0)

        assertEquals(PreferenceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * The main activity is paused while settings are open and resumed afterwards, and its tabs
     * must show the new formats only after the resume. With the coordinates format at "1",
     * latitude 48.5 shows as 48° 30′ N. With speed units at "2", a speed of 3.4 shows as "3.4
     * m/s".
     */
    @Test
    fun settingsScreenOffersBothListsAndTheTabsShowAChangeOnResume() {
        val main = startActivity()
        startService()
        main.get().showTab(3)
        main.pause()
        val settings = Robolectric.buildActivity(PreferenceActivity::class.java).setup()
        assertEquals(settings.get().getString(R.string.menu_preferences_title), settings.get().title.toString())
        val fragment = settings.get().supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
        val speedUnits = fragment.findPreference<ListPreference>(AppPreferences.speedUnitsKey)!!
        val coordinatesFormat = fragment.findPreference<ListPreference>(AppPreferences.coordinatesFormatKey)!!
        assertEquals(listOf("0", "1", "2"), speedUnits.entryValues.map { it.toString() })
        assertEquals(listOf("0", "1", "2"), coordinatesFormat.entryValues.map { it.toString() })
        coordinatesFormat.value = "1"
        speedUnits.value = "2"

        // Up navigation must be enabled, must be handled, and must name MainActivity as the
        // parent.
        val up = settings.get().supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, up)
        assertTrue(shadowOf(settings.get()).clickMenuItem(android.R.id.home))
        assertEquals(MainActivity::class.java.name, settings.get().supportParentActivityIntent!!.component!!.className)
        main.resume()
        feedLocation(location(48.5, 11.25).apply { speed = 3.4f })
        assertEquals("48° 30′ N", main.get().fragment<LocationFragment>().requireView().findViewById<TextView>(R.id.latitudeValue).text.toString())
        main.get().showTab(0)
        val overview = main.get().fragment<OverviewFragment>().requireView()
        assertEquals("48° 30′ N", overview.findViewById<TextView>(R.id.latitudeValue).text.toString())
        assertEquals("3.4 m/s", overview.findViewById<TextView>(R.id.speedValue).text.toString())
    }

    /**
     * The sort defaults to BY_TYPE and is stored as its enum name in lowercase. An unknown stored
     * value makes reads throw instead of falling back to a default, and the activity cannot start
     * either.
     */
    @Test
    fun preferencesStoreTheSortAsItsLowercaseNameAndRejectUnknownValues() {
        assertEquals(SortOrder.BY_TYPE, preferences.sort)
        preferences.sort = SortOrder.BY_CARRIER_TO_NOISE
        assertEquals("by_carrier_to_noise", preferences.sharedPreferences.getString(AppPreferences.sortKey, null))
        assertEquals(SortOrder.BY_CARRIER_TO_NOISE, preferences.sort)

        // Writes straight to SharedPreferences, bypassing the AppPreferences setters, so that
        // values they would never produce can be stored.
        preferences.sharedPreferences.edit().putString(AppPreferences.sortKey, "by_name")
            .putString(AppPreferences.coordinatesFormatKey, "3").putString(AppPreferences.speedUnitsKey, "4").commit()
        assertThrows(RuntimeException::class.java) { preferences.sort }
        assertThrows(RuntimeException::class.java) { preferences.coordinatesFormat }
        assertThrows(RuntimeException::class.java) { startActivity() }
    }
}
