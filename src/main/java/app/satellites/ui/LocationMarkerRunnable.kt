package app.satellites.ui

import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.ui.views.LocationMarkerView

/**
 * Posted once the location view is laid out: redraws the marker at its now known size.
 */
class LocationMarkerRunnable(private val fragment: LocationFragment) : Runnable {

    override fun run() {
        fragment.view?.findViewById<LocationMarkerView>(R.id.locationMarkerView)?.invalidate()
    }
}
