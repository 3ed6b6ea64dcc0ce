/*
 * Stores each new location in the owning GnssMonitor and then notifies its observers with the
 * updated state.
 */
package app.location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

internal class LocationUpdateListener(private val owner: GnssMonitor): LocationListener {


    override fun onLocationChanged(location: Location) {

        owner.lastLocation = location
        GnssMonitor.notifyObservers(owner)
    }


    /**
     * Provider on/off changes leave the stored state unchanged but still notify, so observers can
     * refresh.
     */
    override fun onProviderDisabled(provider: String) {

        GnssMonitor.notifyObservers(owner)
    }

    override fun onProviderEnabled(provider: String) {

        GnssMonitor.notifyObservers(owner)
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {}

}
