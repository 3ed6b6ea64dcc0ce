package app.satellites.ui

import android.location.GnssStatus
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.AppPreferences
import app.core.ConstellationLabels
import app.core.SpeedUnit
import app.gnss.CoordinateFormatter
import app.location.GnssMonitor
import app.section.collapse.CollapsibleSection
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.service.MonitoringService

/**
 * Observes location and GNSS status only while the monitoring service runs, and listens to the
 * service so it can start or stop observing when the service state changes.
 */
class OverviewFragment : Fragment(), GnssMonitor.GnssObserver, MonitoringService.Listener {

    private lateinit var speedUnitsString: String
    /**
     * Stays 0 until onResume runs, so speeds format as 0 before then.
     */
    private var speedFactor = 0f
    private var coordinatesFormat = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_overview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onUpdate dereferences the view with !!, so both registrations must end once the view is
        // gone.
        MonitoringApplication.instance.locationEngine.removeObserver(this)
        MonitoringService.listeners.remove(this)
    }

    override fun onUpdate() {
        if (MonitoringService.running) {
            MonitoringApplication.instance.locationEngine.addObserver(this)
        } else {
            MonitoringApplication.instance.locationEngine.removeObserver(this)
            // Passing nulls empties every location field, hides the optional containers and shows
            // "0" for both satellite counts.
            onUpdate(null, null)  // Clear location and status info
        }
    }

    /**
     * Preferences are read on every resume so that changes made in settings take effect. A stored
     * speed unit other than "0", "1" or "2" throws.
     */
    override fun onResume() {
        super.onResume()
        // A fragment resumed again is still registered from its last resume: that registration is
        // dropped first, so that it stays registered once and onDestroyView ends it.
        MonitoringApplication.instance.locationEngine.removeObserver(this)
        MonitoringService.listeners.remove(this)
        // If the speed units has changed, update how the speed is displayed
        val speedUnit = when (val speedUnitIndex =
            MonitoringApplication.instance.preferences.sharedPreferences.getString(AppPreferences.speedUnitsKey, "0")) {
            "0" -> SpeedUnit.KILOMETERS_PER_HOUR
            "1" -> SpeedUnit.MILES_PER_HOUR
            "2" -> SpeedUnit.METERS_PER_SECOND
            else -> throw RuntimeException("Unknown speed unit string: $speedUnitIndex")
        }
        speedUnitsString = when (speedUnit) {
            SpeedUnit.KILOMETERS_PER_HOUR -> ConstellationLabels.kilometersPerHourUnit
            SpeedUnit.MILES_PER_HOUR -> ConstellationLabels.milesPerHourUnit
            SpeedUnit.METERS_PER_SECOND -> ConstellationLabels.metersPerSecondUnit
        }
        // Location speed is in m/s. For example, 10 m/s becomes 36 km/h, about 22 mph, or 10 m/s.
        speedFactor = when (speedUnit) {
            SpeedUnit.KILOMETERS_PER_HOUR -> 3.6f
            SpeedUnit.MILES_PER_HOUR -> 2.236936f
            SpeedUnit.METERS_PER_SECOND -> 1f
        }
        // Coordinates format preference, used when formatting latitude and longitude
        coordinatesFormat = MonitoringApplication.instance.preferences.coordinatesFormat
        // Register with the GNSS Monitor
        if (MonitoringService.running) {
            // If the service is not running yet, onUpdate() adds the observer once
            // it starts.
            MonitoringApplication.instance.locationEngine.addObserver(this)
        }
        // Register with the MonitoringService
        MonitoringService.listeners.add(this)
    }

    override fun onUpdate(location: Location?, status: GnssStatus?) {
        // Throws if an update arrives while the fragment has no view.
        val view = this.view!!
        // Latitude and longitude are only displayed when there is a location fix
        if (location != null) {
            view.findViewById<TextView>(R.id.latitudeValue).text = CoordinateFormatter.formatLatitude(
                location.latitude, coordinatesFormat
            )
            view.findViewById<TextView>(R.id.longitudeValue).text = CoordinateFormatter.formatLongitude(
                location.longitude, coordinatesFormat
            )
        } else {
            // Must clear the text fields, otherwise out-of-date information may still be shown
            view.findViewById<TextView>(R.id.latitudeValue).text = ""
            view.findViewById<TextView>(R.id.longitudeValue).text = ""
        }
        // The altitude container is only displayed if altitude is available
        if (location?.hasAltitude() == true) {
            view.findViewById<LinearLayout>(R.id.altitudeContainer).visibility = VISIBLE
            view.findViewById<TextView>(R.id.altitudeValue).text = "%.0f %s".format(
                location.altitude, ConstellationLabels.metersUnit
            )
        } else {
            view.findViewById<LinearLayout>(R.id.altitudeContainer).visibility = GONE
            // Must clear the text field, otherwise out-of-date information may still be shown
            view.findViewById<TextView>(R.id.altitudeValue).text = ""
        }
        if (location?.hasSpeed() == true) {
            view.findViewById<LinearLayout>(R.id.speedContainer).visibility = VISIBLE
            // A factor of exactly 1 can only come from the m/s setting, so comparing floats
            // exactly works here. For example, 3.4 m/s shows as "3.4 m/s", but as "12 km/h" in
            // km/h.
            view.findViewById<TextView>(R.id.speedValue).text = if (speedFactor == 1.0f) {
                // One decimal place for m/s
                "%.1f %s".format(location.speed * speedFactor, speedUnitsString)
            } else {
                "%.0f %s".format(location.speed * speedFactor, speedUnitsString)
            }
        } else {
            view.findViewById<LinearLayout>(R.id.speedContainer).visibility = GONE
            // Must clear the text field, otherwise out-of-date information may still be shown
            view.findViewById<TextView>(R.id.speedValue).text = ""
        }
        if (location?.hasBearing() == true) {
            view.findViewById<LinearLayout>(R.id.bearingContainer).visibility = VISIBLE
            view.findViewById<TextView>(R.id.bearingValue).text = "%.0f\u00B0".format(location.bearing)
        } else {
            view.findViewById<LinearLayout>(R.id.bearingContainer).visibility = GONE
            // Must clear the text field, otherwise out-of-date information may still be shown
            view.findViewById<TextView>(R.id.bearingValue).text = ""
        }
        // If both the speed container and bearing are hidden, then hide the section
        if (view.findViewById<LinearLayout>(R.id.speedContainer).visibility == GONE &&
            view.findViewById<LinearLayout>(R.id.bearingContainer).visibility == GONE
        ) {
            // This depends on the speed and bearing visibilities set above, so it must stay after
            // them.
            view.findViewById<View>(R.id.movementSectionContainer).visibility = GONE
        } else {
            view.findViewById<View>(R.id.movementSectionContainer).visibility = VISIBLE
        }
        // Display the number of satellites known about and the number used in the fix
        if (status == null) {
            // With no status, both counts show "0" instead of keeping stale values.
            view.findViewById<TextView>(R.id.satellitesTotalNumberValue).text = "0"
            view.findViewById<TextView>(R.id.satellitesUsedInFixNumberValue).text = "0"
        } else {
            view.findViewById<TextView>(R.id.satellitesTotalNumberValue).text = status.satelliteCount.toString()
            // Counts only the satellites that the status reports as used in the current fix, out
            // of all satellites it lists.
            view.findViewById<TextView>(R.id.satellitesUsedInFixNumberValue).text =
                (0 until status.satelliteCount).count { status.usedInFix(it) }.toString()
        }
        // Display the horizontal and vertical accuracy. The vertical accuracy is only
        // available from Android Oreo on. The whole section is hidden if there is neither
        // horizontal nor vertical accuracy.
        if (location?.hasAccuracy() == true) {
            view.findViewById<LinearLayout>(R.id.accuracyHorizontalContainer).visibility = VISIBLE
            val value = view.findViewById<TextView>(R.id.accuracyHorizontalValue)
            value.text = "%.0f %s".format(location.accuracy, ConstellationLabels.metersUnit)
        } else {
            view.findViewById<LinearLayout>(R.id.accuracyHorizontalContainer).visibility = GONE
            // Must clear the text field, otherwise out-of-date information may still be shown
            view.findViewById<TextView>(R.id.accuracyHorizontalValue).text = ""
        }
        // hasVerticalAccuracy and verticalAccuracyMeters exist only from API 26 (Oreo), hence the
        // SDK check before calling them.
        if (location != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()
        ) {
            view.findViewById<LinearLayout>(R.id.accuracyVerticalContainer).visibility = VISIBLE
            view.findViewById<TextView>(R.id.accuracyVerticalValue).text = "%.0f %s".format(
                location.verticalAccuracyMeters, ConstellationLabels.metersUnit
            )
        } else {
            view.findViewById<LinearLayout>(R.id.accuracyVerticalContainer).visibility = GONE
            // Must clear the text field, otherwise out-of-date information may still be shown
            view.findViewById<TextView>(R.id.accuracyVerticalValue).text = ""
        }
        // If both the horizontal and vertical accuracy sections are hidden, then hide the section
        if (view.findViewById<LinearLayout>(R.id.accuracyHorizontalContainer).visibility == GONE &&
            view.findViewById<LinearLayout>(R.id.accuracyVerticalContainer).visibility == GONE
        ) {
            // This depends on the two accuracy visibilities set above, so it must stay after them.
            view.findViewById<View>(R.id.accuracySectionContainer).visibility = GONE
        } else {
            view.findViewById<View>(R.id.accuracySectionContainer).visibility = VISIBLE
        }
    }

    /**
     * onUpdate later shows or hides the movement and accuracy containers as a whole, on top of
     * this collapsing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Make every section collapsible
        CollapsibleSection(view.findViewById(R.id.locationSectionContainer))
        CollapsibleSection(view.findViewById(R.id.movementSectionContainer))
        CollapsibleSection(view.findViewById(R.id.satellitesSectionContainer))
        CollapsibleSection(view.findViewById(R.id.accuracySectionContainer))
    }
    
    companion object {

    }

}
