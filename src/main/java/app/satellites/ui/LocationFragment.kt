/*
 * Shows the current position as a marker plus latitude, longitude and altitude text, fed by the
 * location engine while the monitoring service runs. The service listener callback onUpdate() adds
 * or removes this fragment as a location observer. The observer callback onUpdate(location,
 * status) redraws the marker and fills the text views. onResume re-registers both roles and
 * re-reads the coordinate format. onDestroyView ends them, so no callback reaches a fragment whose
 * view is gone.
 */
package app.satellites.ui

import android.location.GnssStatus
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.ConstellationLabels
import app.gnss.CoordinateFormatter
import app.location.GnssMonitor
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.service.MonitoringService
import com.beltarex.gpsmonitoring.ui.views.LocationMarkerView

class LocationFragment : Fragment(), GnssMonitor.GnssObserver, MonitoringService.Listener {

    /**
     * Format code read from preferences in onResume and passed to CoordinateFormatter for both
     * coordinates.
     */
    var coordinatesFormat = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // post queues the runnable on the view's message queue, so it runs after this callback
        // returns instead of during view creation.
        requireView().findViewById<LocationMarkerView>(R.id.locationMarkerView)
            .post(LocationMarkerRunnable(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both registrations end here because every callback calls requireView, which throws once
        // the view is destroyed.
        MonitoringApplication.instance.locationEngine.removeObserver(this)
        MonitoringService.listeners.remove(this)
    }

    /**
     * Called when the service state changes. When it stops, the fragment stops observing and
     * passes null to the other onUpdate, which blanks the display.
     */
    override fun onUpdate() {
        if (MonitoringService.running) {
            MonitoringApplication.instance.locationEngine.addObserver(this)
        } else {
            MonitoringApplication.instance.locationEngine.removeObserver(this)
            onUpdate(null, null)
        }
    }

    override fun onResume() {
        super.onResume()
        // A fragment resumed again is still registered from its last resume: that registration is
        // dropped first, so that it stays registered once and onDestroyView ends it.
        MonitoringApplication.instance.locationEngine.removeObserver(this)
        MonitoringService.listeners.remove(this)
        // Re-read on every resume, so a format changed in settings applies to the next fix.
        coordinatesFormat = MonitoringApplication.instance.preferences.coordinatesFormat
        if (MonitoringService.running) {
            MonitoringApplication.instance.locationEngine.addObserver(this)
        }
        MonitoringService.listeners.add(this)
    }

    /**
     * With a null location the marker gets Double.MIN_VALUE for both coordinates, the texts are
     * emptied and the altitude row is hidden.
     */
    override fun onUpdate(location: Location?, status: GnssStatus?) {
        requireView().findViewById<LocationMarkerView>(R.id.locationMarkerView).apply {
            latitude = location?.latitude ?: Double.MIN_VALUE
            longitude = location?.longitude ?: Double.MIN_VALUE
        }
        requireView().findViewById<LocationMarkerView>(R.id.locationMarkerView).invalidate()
        if (location != null) {
            requireView().findViewById<TextView>(R.id.latitudeValue).text =
                CoordinateFormatter.formatLatitude(location.latitude, coordinatesFormat)
            requireView().findViewById<TextView>(R.id.longitudeValue).text =
                CoordinateFormatter.formatLongitude(location.longitude, coordinatesFormat)
        } else {
            requireView().findViewById<TextView>(R.id.latitudeValue).text = ""
            requireView().findViewById<TextView>(R.id.longitudeValue).text = ""
        }
        if (location != null && location.hasAltitude()) {
            requireView().findViewById<LinearLayout>(R.id.altitudeContainer).visibility = View.VISIBLE
            // %.0f rounds to a whole number in the default locale, so an altitude of 123.6 is
            // shown as "124" followed by the meters label.
            requireView().findViewById<TextView>(R.id.altitudeValue).text =
                String.format("%.0f %s", location.altitude, ConstellationLabels.metersUnit)
        } else {
            requireView().findViewById<LinearLayout>(R.id.altitudeContainer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.altitudeValue).text = ""
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
