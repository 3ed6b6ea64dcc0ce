/*
 * Converts a platform GNSS status snapshot into satellite objects, merging rows that describe one
 * satellite on several carrier frequencies. Each row is keyed by constellation and satellite id.
 * The first row seen for a key supplies position, signal and fix use, and later rows with a
 * frequency add only that frequency.
 */
package app.gnss

import android.location.GnssStatus
import android.os.Build
import app.model.Satellite

object GnssSatelliteMapper {

    /**
     * A null or empty status gives an empty list.
     */
    fun toSatelliteList(status: GnssStatus?): List<Satellite> {
        if (status == null || status.satelliteCount == 0) {
            return emptyList()
        }
        val satellites = mutableMapOf<Int, Satellite>()
        for (i in 0 until status.satelliteCount) {
            val constellationType = status.getConstellationType(i)
            val svid = status.getSvid(i)
            val azimuth = status.getAzimuthDegrees(i)
            val elevation = status.getElevationDegrees(i)
            // Before API 26, or when no frequency is reported, the value is 0. Such entries are
            // never merged, and their frequency set stays empty.
            val carrierFrequency =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && status.hasCarrierFrequencyHz(
                        i
                    )
                ) {
                    status.getCarrierFrequencyHz(i)
                } else {
                    0f
                }
            val signal = status.getCn0DbHz(i)
            val usedInFix = status.usedInFix(i)
            // For example constellation 1 with svid 5 gives key 1005, so equal svids in different
            // constellations stay apart.
            val satelliteIndex = constellationType * 1000 + svid
            // A row is looked up for merging only when it reports a real frequency.
            var satellite: Satellite? =
                if (carrierFrequency > 0) satellites[satelliteIndex] else null

            if (satellite == null) {
                satellite = Satellite(
                    constellationType,
                    svid,
                    azimuth,
                    elevation,
                    if (carrierFrequency > 0) hashSetOf(carrierFrequency) else hashSetOf(),
                    signal,
                    usedInFix
                )
                satellites[satelliteIndex] = satellite
            } else {
                satellite.carrierFrequencies.add(carrierFrequency)
            }
        }
        // The map keeps insertion order, so satellites come out in the order they were first
        // reported.
        return ArrayList(satellites.values)
    }
}
