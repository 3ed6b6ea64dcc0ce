/*
 * Feeds satellite status changes into a GnssMonitor and notifies its observers; first fix, start
 * and stop events only defer to the base class.
 */
package app.location

import android.location.GnssStatus

internal class GnssStatusCallback(private val owner: GnssMonitor): GnssStatus.Callback() {

    override fun onFirstFix(ttffMillis: Int) {
        super.onFirstFix(ttffMillis)
    }

    override fun onSatelliteStatusChanged(gnssStatus: GnssStatus) {
        super.onSatelliteStatusChanged(gnssStatus)

        owner.latestStatus = gnssStatus
        GnssMonitor.notifyObservers(owner)
    }

    override fun onStarted() {
        super.onStarted()
    }

    override fun onStopped() {
        super.onStopped()
    }
}
