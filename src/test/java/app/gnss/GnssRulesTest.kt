/*
 * Unit checks for two helpers. GnssSatelliteMapper turns a GnssStatus into a satellite list.
 * CoordinateFormatter writes latitude and longitude in the format chosen by an integer from 0 to
 * 2.
 */
package app.gnss

import android.location.GnssStatus
import app.Sat
import app.gnssStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GnssRulesTest {

    @Test
    fun mapperMergesOneSatellitesBandsAndKeepsTheFirstReading() {
        // There are four entries, but the two with constellation GPS and number 5 are one
        // satellite on two bands and must merge. Galileo 5 shares the number but not the
        // constellation, so it stays separate, which gives 3.
        val satellites = GnssSatelliteMapper.toSatelliteList(gnssStatus(
            Sat(GnssStatus.CONSTELLATION_GPS, 5, cn0 = 40f, elevation = 30f, usedInFix = true, frequencyHz = 1575.42e6f),
            Sat(GnssStatus.CONSTELLATION_GPS, 5, cn0 = 20f, elevation = 31f, frequencyHz = 1176.45e6f),
            Sat(GnssStatus.CONSTELLATION_GALILEO, 5, frequencyHz = 1575.42e6f),
            Sat(GnssStatus.CONSTELLATION_GLONASS, 7)
        ))

        assertEquals(3, satellites.size)
        // The GLONASS entry has frequency 0, which gnssStatus reports as having no carrier
        // frequency, so its set stays empty.
        assertTrue(satellites.single { it.constellationType == GnssStatus.CONSTELLATION_GLONASS }.carrierFrequencies.isEmpty())
        val gps = satellites.single { it.constellationType == GnssStatus.CONSTELLATION_GPS }
        assertEquals(setOf(1575.42e6f, 1176.45e6f), gps.carrierFrequencies)
        // The merged satellite keeps signal 40, elevation 30 and used-in-fix from the first entry,
        // not the second entry's 20 and 31.
        assertEquals(40f, gps.carrierToNoiseDensity)
        assertEquals(30f, gps.elevation)
        assertTrue(gps.usedInFix)
        assertTrue(GnssSatelliteMapper.toSatelliteList(null).isEmpty())
    }

    @Test
    fun formatterWritesEachFormatWithItsHemisphere() {
        assertEquals("48.5° N", CoordinateFormatter.formatLatitude(48.5, 0))
        assertEquals("48° 30′ N", CoordinateFormatter.formatLatitude(48.5, 1))
        // Format 2, traced: 33.875° is 33° plus 0.875 × 60 = 52.5′, written as 52′ with the
        // remaining 0.5′ as 30″. The negative sign becomes S.
        assertEquals("33° 52′ 30″ S", CoordinateFormatter.formatLatitude(-33.875, 2))
        assertEquals("0° S", CoordinateFormatter.formatLatitude(0.0, 0))
        assertEquals("11.25° E", CoordinateFormatter.formatLongitude(11.25, 0))
        assertEquals("122° 15′ W", CoordinateFormatter.formatLongitude(-122.25, 1))
        // For -122.26, 0.26 × 60 = 15.6′ gives 15′, and the leftover 0.6 × 60 gives 36″.
        assertEquals("122° 15′ 36″ W", CoordinateFormatter.formatLongitude(-122.26, 2))
    }
}
