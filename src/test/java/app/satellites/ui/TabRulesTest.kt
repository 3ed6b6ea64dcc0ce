/*
 * Robolectric tests of the rules behind the tabs. They cover preference filters applied to the sky
 * plot and the satellite list, the two satellite comparators, and the diff payload that the list
 * adapter applies in place. They also cover the speed unit setting and the eased rotation of the
 * sky plot. Calling onActivityResult with request code 2 makes a fragment read the filter
 * preferences again.
 */
package app.satellites.ui

import android.location.GnssStatus.CONSTELLATION_GLONASS
import android.location.GnssStatus.CONSTELLATION_GPS
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppTest
import app.Sat
import app.core.AppPreferences
import app.core.ConstellationLabels
import app.feedLocation
import app.feedStatus
import app.fragment
import app.gnssStatus
import app.location
import app.model.Satellite
import app.satellite.CarrierToNoiseComparator
import app.satellite.SatelliteAdapter
import app.satellite.SatelliteDiffCallback
import app.satellite.SatelliteIdComparator
import app.showTab
import app.startActivity
import app.startService
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.ui.views.SkyPlotView
import com.beltarex.gpsmonitoring.ui.views.StrengthBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
class TabRulesTest : AppTest() {

    /**
     * Builds a Satellite from positional arguments; the fourth is fixed at 20f, and by default the
     * satellite has one band, signal 30 and azimuth 10.
     */
    private fun satellite(type: Int, number: Int, cn0: Float = 30f, azimuth: Float = 10f, usedInFix: Boolean = false,
                          frequencies: HashSet<Float> = hashSetOf(1575.42e6f)) =
        Satellite(type, number, azimuth, 20f, frequencies, cn0, usedInFix)

    private fun editPreferences() = MonitoringApplication.instance.preferences.sharedPreferences.edit()

    @Test
    fun skyPlotAndListFilterByConstellationAndByUsedInFix() {
        val activity = startActivity().get()
        // The constellation filter is stored before the service starts, so the first status is
        // already filtered: of two GPS satellites and one GLONASS, the count shows 2.
        editPreferences().putStringSet(AppPreferences.filterByConstellationKey, setOf(ConstellationLabels.gpsName)).commit()
        startService()
        activity.showTab(1)
        val status = gnssStatus(Sat(CONSTELLATION_GPS, 1, usedInFix = true), Sat(CONSTELLATION_GPS, 2), Sat(CONSTELLATION_GLONASS, 3, usedInFix = true))
        feedStatus(status)
        val locator = activity.fragment<SatelliteFragment>().requireView()
        assertEquals("2", locator.findViewById<TextView>(R.id.satellitesTotalNumberValue).text)
        activity.showTab(2)
        feedStatus(status)
        val list = activity.fragment<SatelliteListFragment>().requireView().findViewById<RecyclerView>(R.id.list)
        assertEquals(2, list.adapter!!.itemCount)

        editPreferences().putBoolean(AppPreferences.filterByUsedInFixKey, true).commit()
        // Both fragments are told to reload after the used-in-fix filter is turned on. Combined
        // with the GPS filter, only GPS #1 remains on the plot and in the list.
        activity.fragment<SatelliteFragment>().onActivityResult(2, 0, null)
        activity.fragment<SatelliteListFragment>().onActivityResult(2, 0, null)

        assertEquals(listOf(1), locator.findViewById<SkyPlotView>(R.id.skyPlotView).satellites.map { it.identificationNumber })
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun comparatorsOrderBySignalOrByTypeThenNumber() {
        val weak = satellite(CONSTELLATION_GLONASS, 1, cn0 = 10f)
        val strong = satellite(CONSTELLATION_GPS, 9, cn0 = 45f)
        val gpsLow = satellite(CONSTELLATION_GPS, 2)

        // Signal order puts the strongest first: 45, then 30, then 10.
        assertEquals(listOf(strong, gpsLow, weak), listOf(weak, gpsLow, strong).sortedWith(CarrierToNoiseComparator()))
        // Id order compares constellation first, so both GPS satellites come before GLONASS, and
        // within GPS number 2 comes before 9.
        assertEquals(listOf(gpsLow, strong, weak), listOf(weak, strong, gpsLow).sortedWith(SatelliteIdComparator()))
        // A null on either side compares as equal instead of throwing.
        assertEquals(0, SatelliteIdComparator().compare(null, weak))
        assertEquals(0, CarrierToNoiseComparator().compare(weak, null))
    }

    @Test
    fun diffPayloadCarriesTheChangedFieldsUnderTheKeysTheAdapterReads() {
        val old = satellite(CONSTELLATION_GPS, 5)
        val new = satellite(CONSTELLATION_GPS, 5, cn0 = 42f, azimuth = 200f, usedInFix = true, frequencies = hashSetOf(1176.45e6f))

        val payload = SatelliteDiffCallback(listOf(old), listOf(new)).getChangePayload(0, 0) as Bundle
        // Each field that differs gets a key in the Bundle: used-in-fix, azimuth, signal and
        // frequencies. A pair with no differences gives a null payload.
        assertEquals(setOf("used_in_fix", "azimuth", "carrier_to_noise_density", "carrier_frequencies"), payload.keySet())
        assertNull(SatelliteDiffCallback(listOf(old), listOf(satellite(CONSTELLATION_GPS, 5))).getChangePayload(0, 0))

        val adapter = SatelliteAdapter()
        // The RecyclerView only serves as parent for onCreateViewHolder and is never laid out.
        val recyclerView = RecyclerView(RuntimeEnvironment.getApplication()).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        adapter.satellites = listOf(old)
        val holder = adapter.onCreateViewHolder(recyclerView, 0)
        adapter.onBindViewHolder(holder, 0)
        // The row is bound first in full with the old satellite, then with the payload alone. This
        // shows the adapter updates the row from the Bundle keys: azimuth 200°, bar value 42, and
        // the frequency in whole MHz.
        adapter.onBindViewHolder(holder, 0, listOf(payload))
        assertEquals("200°", holder.itemView.findViewById<TextView>(R.id.azimuthDegrees).text)
        assertEquals(42f, holder.itemView.findViewById<StrengthBar>(R.id.carrierToNoiseDensity).getValue())
        assertEquals("1176 MHz", holder.itemView.findViewById<TextView>(R.id.carrierFrequency).text)
    }

    @Test
    fun speedShowsInMilesPerHourWithoutDecimalsAndInMetersPerSecondWithOne() {
        // Each speed unit preference value is paired with the text expected for 10 m/s. "1" gives
        // 10 × 2.237 ≈ 22.4, shown as 22 mph, and "2" gives 10.0 m/s with one decimal.
        for ((unit, expected) in listOf("1" to "22 mph", "2" to "10.0 m/s")) {
            val controller = startActivity()
            editPreferences().putString(AppPreferences.speedUnitsKey, unit).commit()
            // Pause, then resume, so the activity reads the unit that was just written.
            controller.pause().resume()
            val service = startService()
            feedLocation(location(1.0, 1.0).apply { speed = 10f })
            assertEquals(expected, controller.get().fragment<OverviewFragment>().requireView()
                .findViewById<TextView>(R.id.speedValue).text.toString())
            service.destroy()
            // The service and the activity are torn down each round, so the next unit starts with
            // a fresh activity.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun skyPlotEasesTowardTheHeadingAndTurnsTheShortWayAcrossPi() {
        val sky = SkyPlotView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())

        sky.setAzimuth(0.05f)
        // A gap of 0.05 from 0 is ignored, and the azimuth stays at 0.
        assertEquals(0f, sky.getAzimuth())
        sky.setAzimuth(0.2f)
        // A gap of 0.2 is eased by a fortieth: 0.2 / 40 = 0.005.
        assertEquals(0.2f / 40, sky.getAzimuth(), 1e-6f)
        sky.setAzimuth(2.0f)
        // From 0.005 to 2.0 the gap is 1.995, and this larger gap is eased by a twentieth: 0.005 +
        // 0.09975.
        assertEquals(0.005f + 1.995f / 20, sky.getAzimuth(), 1e-6f)

        repeat(300) { sky.setAzimuth(3.0f) }
        val before = sky.getAzimuth()
        // From near 3.0 to -3.0 the direct gap is -6.0, but the short way across π is about +0.28.
        // The azimuth must therefore grow and wrap instead of swinging back through 0, then settle
        // near -3.0 within [-π, π].
        sky.setAzimuth(-3.0f)
        assertTrue(sky.getAzimuth() > before)
        repeat(300) { sky.setAzimuth(-3.0f) }
        assertEquals(-3.0f, sky.getAzimuth(), 0.06f)
        assertTrue(sky.getAzimuth() >= -PI)
    }
}
