/*
 * Robolectric tests that drive the four tabs of MainActivity with a running service and fed
 * locations and GNSS statuses, then check what each tab shows. They cover overview values and
 * collapsible sections, sky plot geometry and the compass turn, and the filter dialog and
 * snackbar. They also cover the satellite list with its sorting, empty message and scrolling
 * header, the marker on the location tab, and the logged tab switch.
 */
package app.satellites.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.GnssStatus
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.AppTest
import app.Sat
import app.feedLocation
import app.feedStatus
import app.fragment
import app.gnssStatus
import app.location
import app.showTab
import app.startActivity
import app.startService
import app.core.AppPreferences
import app.core.SortOrder
import app.section.collapse.CollapsibleSection
import app.section.collapse.SectionState
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.ui.activities.MainActivity
import com.beltarex.gpsmonitoring.ui.views.LocationMarkerView
import com.beltarex.gpsmonitoring.ui.views.SkyPlotView
import com.beltarex.gpsmonitoring.ui.views.StrengthBar
import com.google.android.material.snackbar.Snackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.tan

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class TabsTest : AppTest() {

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.visibility(id: Int) = findViewById<View>(id).visibility

    /**
     * Draws the view into a bitmap of its own size and returns the shadow canvas, so its recorded
     * calls can be inspected. The view must already have a non-zero size.
     */
    private fun draw(view: View): ShadowCanvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        .also { view.draw(it) }.let { shadowOf(it) }

    private fun ShadowCanvas.circles() = (0 until circlePaintHistoryCount).map { getDrawnCircle(it) }

    private fun ShadowCanvas.texts() = (0 until textHistoryCount).map { getDrawnTextEvent(it).text }

    /**
     * Looks for a snackbar among the direct children of viewPagerContainer and returns its action
     * view, or null when no snackbar is shown there.
     */
    private fun MainActivity.snackbarAction(): TextView? = findViewById<View>(R.id.viewPagerContainer)
        .let { it as android.view.ViewGroup }.let { parent ->
            (0 until parent.childCount).map { parent.getChildAt(it) }.filterIsInstance<Snackbar.SnackbarLayout>()
                .firstOrNull()?.findViewById(com.google.android.material.R.id.snackbar_action)
        }

    private fun MainActivity.hasFilterDialog() = supportFragmentManager.findFragmentByTag("FilterSatellitesDialog") != null

    /**
     * Measures and lays out the list at a fixed 320 × 400, so it creates its row views. The tests
     * repeat this after each data change before reading children.
     */
    private fun RecyclerView.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 320, 400)
    }

    @Test
    fun overviewShowsTheFixInTheSettingsFormatsAndClearsWhenStopped() {
        val activity = startActivity().get()
        val service = startService()
        val view = activity.fragment<OverviewFragment>().requireView()

        // Speed 10 m/s must appear as 36 km/h (10 × 3.6), and altitude 520.4 as 520 m, in whole
        // metres.
        feedLocation(location(48.5, 11.25).apply {
            altitude = 520.4; speed = 10f; bearing = 90f; accuracy = 4f; verticalAccuracyMeters = 6f
        })
        feedStatus(gnssStatus(Sat(1, 1, usedInFix = true), Sat(3, 2)))

        assertEquals("48.5° N", view.text(R.id.latitudeValue))
        assertEquals("11.25° E", view.text(R.id.longitudeValue))
        assertEquals("520 m", view.text(R.id.altitudeValue))
        assertEquals("36 km/h", view.text(R.id.speedValue))
        assertEquals("90°", view.text(R.id.bearingValue))
        assertEquals("4 m", view.text(R.id.accuracyHorizontalValue))
        assertEquals("6 m", view.text(R.id.accuracyVerticalValue))
        assertEquals("2", view.text(R.id.satellitesTotalNumberValue))
        assertEquals("1", view.text(R.id.satellitesUsedInFixNumberValue))

        // A location with only latitude and longitude hides the altitude, movement and accuracy
        // parts.
        feedLocation(location(1.0, 2.0))
        assertEquals(View.GONE, view.visibility(R.id.altitudeContainer))
        assertEquals(View.GONE, view.visibility(R.id.movementSectionContainer))
        assertEquals(View.GONE, view.visibility(R.id.accuracySectionContainer))

        service.destroy()
        // After the service stops, the coordinates are blank and both counts reset to 0.
        assertEquals("", view.text(R.id.latitudeValue))
        assertEquals("0", view.text(R.id.satellitesTotalNumberValue))
        assertEquals("0", view.text(R.id.satellitesUsedInFixNumberValue))
    }

    @Test
    fun overviewSectionsCollapseAndExpandOnTheirButtons() {
        val activity = startActivity().get()
        val view = activity.fragment<OverviewFragment>().requireView()

        for (id in listOf(R.id.locationSectionContainer, R.id.movementSectionContainer,
                R.id.satellitesSectionContainer, R.id.accuracySectionContainer)) {
            val section = view.findViewById<View>(id)
            val content = section.findViewById<View>(R.id.sectionContent)
            section.findViewById<View>(R.id.sectionButton).performClick()
            // One second of looper time lets the collapse or expand animation finish before
            // visibility is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertEquals(View.GONE, content.visibility)
            section.findViewById<View>(R.id.sectionButton).performClick()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertEquals(View.VISIBLE, content.visibility)
        }

        // A second CollapsibleSection on the same container checks that, after an animated
        // collapse, an expand without animation leaves the content at WRAP_CONTENT height.
        val section = CollapsibleSection(view.findViewById(R.id.locationSectionContainer))
        section.setState(SectionState.COLLAPSED, true)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        section.setState(SectionState.EXPANDED, false)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, section.content.layoutParams.height)
    }

    @Test
    fun locatorPlotsTheSatellitesCountsThemAndFollowsTheCompass() {
        val activity = startActivity().get()
        val sensors = activity.getSystemService(SensorManager::class.java)
        // The accelerometer and magnetometer are registered with the shadow SensorManager, so the
        // compass check at the end can send them readings.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { shadowOf(sensors).addSensor(it) }
        val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD).also { shadowOf(sensors).addSensor(it) }
        startService()
        activity.showTab(1)
        val view = activity.fragment<SatelliteFragment>().requireView()

        // #12 sits on the horizon at azimuth 90 and is used in fix; #7 is straight overhead.
        feedStatus(gnssStatus(Sat(3, 12, elevation = 0f, azimuth = 90f, usedInFix = true), Sat(3, 7, elevation = 90f, azimuth = 0f)))

        assertEquals("2", view.text(R.id.satellitesTotalNumberValue))
        assertEquals("1", view.text(R.id.satellitesUsedInFixNumberValue))
        val sky = view.findViewById<SkyPlotView>(R.id.skyPlotView)
        val canvas = draw(sky)
        val center = sky.width / 2f
        // The plot radius is half the width less 12, the satellite circle's radius, and 8 more; a
        // satellite at elevation 0 lands on that rim.
        val plotRadius = center - 12 - 8
        val used = canvas.circles().single { it.paint.color == ContextCompat.getColor(activity, R.color.satelliteUsedInFix) }
        // Azimuth 90 puts #12 right of the centre at the same height: x = center + plotRadius, y =
        // center.
        assertEquals(center + plotRadius, used.centerX, 0.5f)
        assertEquals(center, used.centerY, 0.5f)
        // Elevation 90 puts #7 at the centre. The radius test picks the satellite circle out of
        // other circles drawn in the default colour.
        val other = canvas.circles().single { it.paint.color == ContextCompat.getColor(activity, R.color.satelliteDefault) && it.radius == 12f }
        assertEquals(center, other.centerX, 0.5f)
        assertEquals(center, other.centerY, 0.5f)
        assertTrue(canvas.texts().containsAll(listOf("12", "7")))

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 9.81f)).build())
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, floatArrayOf(20f, 0f, -40f)).build())
        // These readings give a heading of -π/2 from 0, and the plot eases a twentieth of that
        // large gap in one step, about -0.0785.
        assertEquals(-PI.toFloat() / 2 / 20, sky.getAzimuth(), 0.001f)
    }

    @Test
    fun locatorFilterButtonAndFilterSnackbarOpenTheFilterDialog() {
        val activity = startActivity().get()
        activity.showTab(1)
        activity.fragment<SatelliteFragment>().requireView().findViewById<View>(R.id.filterButton).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.hasFilterDialog())
        // The dialog is removed, so the next check can only pass if a new dialog is opened.
        activity.supportFragmentManager.findFragmentByTag("FilterSatellitesDialog")!!.let {
            activity.supportFragmentManager.beginTransaction().remove(it).commitNow()
        }

        MonitoringApplication.instance.preferences.sharedPreferences.edit()
            .putBoolean(AppPreferences.filterByUsedInFixKey, true).commit()
        // Leaving and returning to the locator tab makes it check the filters again. With the
        // used-in-fix filter on, it shows a snackbar whose "change" action opens the same dialog.
        activity.showTab(0)
        activity.showTab(1)
        val action = activity.snackbarAction()!!
        assertEquals(activity.getString(R.string.change), action.text.toString())
        action.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.hasFilterDialog())
    }

    @Test
    fun satelliteListShowsRowsUpdatesThemInPlaceAndSortsFromThePopup() {
        val activity = startActivity().get()
        val service = startService()
        activity.showTab(2)
        val view = activity.fragment<SatelliteListFragment>().requireView()
        val list = view.findViewById<RecyclerView>(R.id.list)

        // GLONASS is fed first, but the default order by type puts GPS in row 0.
        feedStatus(gnssStatus(Sat(GnssStatus.CONSTELLATION_GLONASS, 3, cn0 = 40f),
            Sat(GnssStatus.CONSTELLATION_GPS, 12, cn0 = 20f, azimuth = 123.6f, usedInFix = true, frequencyHz = 1575.42e6f)))
        list.layOut()

        val gpsRow = list.getChildAt(0)
        assertEquals("GPS", gpsRow.text(R.id.constellationType))
        assertEquals("#12", gpsRow.text(R.id.identificationNumber))
        assertEquals(View.VISIBLE, gpsRow.visibility(R.id.usedInFixIcon))
        // Azimuth 123.6 is rounded to 124°, and the elevation is the helper's default of 45.
        assertEquals("124°", gpsRow.text(R.id.azimuthDegrees))
        assertEquals("45°", gpsRow.text(R.id.elevationDegrees))
        assertEquals("1575 MHz", gpsRow.text(R.id.carrierFrequency))
        assertEquals(20f, gpsRow.findViewById<StrengthBar>(R.id.carrierToNoiseDensity).getValue())
        // The GLONASS row has no used-in-fix icon, and because it has no carrier frequency, no
        // frequency text either.
        assertEquals(View.GONE, list.getChildAt(1).visibility(R.id.usedInFixIcon))
        assertEquals(View.GONE, list.getChildAt(1).visibility(R.id.carrierFrequency))

        feedStatus(gnssStatus(Sat(GnssStatus.CONSTELLATION_GLONASS, 3, cn0 = 40f),
            Sat(GnssStatus.CONSTELLATION_GPS, 12, cn0 = 35f, azimuth = 123.6f, usedInFix = true, frequencyHz = 1575.42e6f)))
        list.layOut()
        // A changed signal updates the same row view in place instead of replacing it.
        assertSame(gpsRow, list.getChildAt(0))
        assertEquals(35f, gpsRow.findViewById<StrengthBar>(R.id.carrierToNoiseDensity).getValue())

        view.findViewById<View>(R.id.sortButton).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf(activity.getString(R.string.sort_by_type), activity.getString(R.string.sort_by_carrier_to_noise)),
            (0 until popup.menu.size()).map { popup.menu.getItem(it).title.toString() })
        // The first item, sort by type, is checked as the current order. Choosing the second
        // stores BY_CARRIER_TO_NOISE and puts GLONASS (40) above GPS (35).
        assertTrue(popup.menu.getItem(0).isChecked)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(1))
        list.layOut()
        assertEquals(SortOrder.BY_CARRIER_TO_NOISE, MonitoringApplication.instance.preferences.sort)
        assertEquals("GLONASS", list.getChildAt(0).text(R.id.constellationType))

        view.findViewById<View>(R.id.filterButton).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.hasFilterDialog())

        service.destroy()
        // With the service stopped, the list is empty and shows its message; sorting again or
        // reloading the filters keeps it empty.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, view.visibility(R.id.emptyListMessageContainer))
        view.findViewById<View>(R.id.sortButton).performClick()
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.getItem(0)) }
        assertEquals(0, list.adapter!!.itemCount)
        activity.fragment<SatelliteListFragment>().onActivityResult(2, 0, null)
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun satelliteListShowsTheEmptyMessageWithTheFilterWarningWhenFiltered() {
        val activity = startActivity().get()
        startService()
        activity.showTab(2)
        val view = activity.fragment<SatelliteListFragment>().requireView()

        feedStatus(gnssStatus())
        // An empty status shows the empty message without the filter warning, since no filter is
        // on.
        assertEquals(View.VISIBLE, view.visibility(R.id.emptyListMessageContainer))
        assertEquals(View.GONE, view.visibility(R.id.filterWarning))

        feedStatus(gnssStatus(Sat(1, 1)))
        assertEquals(View.GONE, view.visibility(R.id.emptyListMessageContainer))

        MonitoringApplication.instance.preferences.sharedPreferences.edit()
            .putBoolean(AppPreferences.filterByUsedInFixKey, true).commit()
        activity.fragment<SatelliteListFragment>().onActivityResult(2, 0, null)
        // With the used-in-fix filter on, the only satellite is hidden, so the empty message shows
        // together with the filter warning.
        assertEquals(View.VISIBLE, view.visibility(R.id.emptyListMessageContainer))
        assertEquals(View.VISIBLE, view.visibility(R.id.filterWarning))
    }

    @Test
    fun scrollingTheSatelliteListMovesTheHeaderAwayAndBack() {
        val activity = startActivity().get()
        startService()
        activity.showTab(2)
        val view = activity.fragment<SatelliteListFragment>().requireView()
        val list = view.findViewById<RecyclerView>(R.id.list)
        // Thirty rows make the list long enough to scroll.
        feedStatus(gnssStatus(*Array(30) { Sat(1, it + 1) }))
        list.layOut()

        list.scrollBy(0, 40)
        // The header moves up with the scroll, from 40 px to -40, but stops at -68 after 240 px in
        // total, and returns to 0 once the list is scrolled back to the top.
        assertEquals(-40f, view.findViewById<View>(R.id.listTitle).translationY)
        list.scrollBy(0, 200)
        assertEquals(-68f, view.findViewById<View>(R.id.listTitle).translationY)
        list.scrollBy(0, -240)
        assertEquals(0f, view.findViewById<View>(R.id.listTitle).translationY)
    }

    @Test
    fun locationTabDrawsTheMarkerAtTheFixAndClearsWithoutOne() {
        val activity = startActivity().get()
        val service = startService()
        activity.showTab(3)
        val view = activity.fragment<LocationFragment>().requireView()
        val marker = view.findViewById<LocationMarkerView>(R.id.locationMarkerView)

        feedLocation(location(10.0, 90.0).apply { altitude = 100.0 })

        val circles = draw(marker).circles()
        // The expected point follows a Mercator projection scaled by the view width: x = lon ×
        // width / 360 + width / 2, so 90° lands at three quarters of the width. y rises from the
        // middle by ln(tan(lat / 2 + π / 4)) × width / 2π.
        val expectedX = 90f * marker.width / 360 + marker.width / 2f
        val expectedY = marker.height / 2f - (ln(tan(Math.toRadians(10.0) / 2 + PI / 4)) * marker.width / (2 * PI)).toFloat()
        // Two circles are drawn, both centred on the location.
        assertEquals(2, circles.size)
        circles.forEach {
            assertEquals(expectedX, it.centerX, 0.5f)
            assertEquals(expectedY, it.centerY, 0.5f)
        }
        assertEquals("10° N", view.text(R.id.latitudeValue))
        assertEquals("90° E", view.text(R.id.longitudeValue))
        assertEquals("100 m", view.text(R.id.altitudeValue))

        service.destroy()
        // After the service stops, no marker circle is drawn, the latitude is blank and the
        // altitude row is hidden.
        assertTrue(draw(marker).circles().isEmpty())
        assertEquals("", view.text(R.id.latitudeValue))
        assertEquals(View.GONE, view.visibility(R.id.altitudeContainer))
    }

    @Test
    fun swipingBetweenTabsIsLogged() {
        val activity = startActivity().get()

        activity.showTab(2)

        // Crashlytics log lines appear in the shadow log under the tag "Crashlytics". Switching to
        // tab 2 must write exactly one INFO line naming the Satellites tab.
        assertNotNull(ShadowLog.getLogsForTag("Crashlytics").singleOrNull { it.msg == "<Tab: Satellites>" && it.type == Log.INFO })
    }
}
