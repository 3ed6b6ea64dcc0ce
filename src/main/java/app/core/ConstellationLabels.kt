/*
 * Holds localized constellation names and measurement unit labels, read from the application's
 * string resources. As a Kotlin object it is created on first access, and the init block fills
 * every field once. The labels therefore keep the locale in effect at that moment, since the vals
 * are never reloaded.
 */
package app.core

import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R

object ConstellationLabels {

    val beidouName: String

    val galileoName: String

    val glonassName: String

    val gpsName: String

    val irnssName: String

    val qzssName: String

    val sbasName: String

    val unknownConstellationName: String

    val metersUnit: String

    val kilometersPerHourUnit: String

    val milesPerHourUnit: String

    val metersPerSecondUnit: String

    val megahertzUnit: String

    init {

        // The application instance must be available before any field of this object is first
        // read.
        val application: MonitoringApplication = MonitoringApplication.instance

        beidouName = application.getString(R.string.constellation_beidou)
        galileoName = application.getString(R.string.constellation_galileo)
        glonassName = application.getString(R.string.constellation_glonass)
        gpsName = application.getString(R.string.constellation_gps)
        irnssName = application.getString(R.string.constellation_irnss)
        qzssName = application.getString(R.string.constellation_qzss)
        sbasName = application.getString(R.string.constellation_sbas)
        unknownConstellationName = application.getString(R.string.constellation_unknown)

        metersUnit = application.getString(R.string.meters)
        kilometersPerHourUnit = application.getString(R.string.kilometers_per_hour)
        milesPerHourUnit = application.getString(R.string.miles_per_hour)
        metersPerSecondUnit = application.getString(R.string.meters_per_second)
        megahertzUnit = application.getString(R.string.megahertz)
    }
}
