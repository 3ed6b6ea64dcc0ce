/*
 * Wraps the system LocationManager to collect the latest fix and satellite status and pass them to
 * registered observers. LocationUpdateListener and GnssStatusCallback store new data into
 * lastLocation and latestStatus. They then call notifyObservers, which hands both values to every
 * observer. stopMonitoring unregisters the same listener and callback objects that runMonitoring
 * registered.
 */
package app.location

import android.content.Context
import android.location.Criteria
import android.location.GnssStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

import com.beltarex.gpsmonitoring.MonitoringApplication

class GnssMonitor {

    private val observers: ArrayList<GnssObserver>

    var lastLocation: Location?
    var latestStatus: GnssStatus?

    val locationManager: LocationManager
    private val criteria: Criteria
    private val locationListener: LocationListener
    private val statusCallback: GnssStatus.Callback

    fun addObserver(observer: GnssObserver) {

        observers.add(observer)
        // A new observer gets the current state at once, and both values are null before the first
        // update.
        observer.onUpdate(lastLocation, latestStatus)
    }

    fun removeObserver(observer: GnssObserver) {

        observers.remove(observer)
    }

    fun runMonitoring() {

        // Zero minimum time and distance ask for every update; both sources deliver on the main
        // looper's thread.
        locationManager.requestLocationUpdates(0L, 0f, criteria, locationListener, Looper.getMainLooper())
        locationManager.registerGnssStatusCallback(statusCallback, Handler(Looper.getMainLooper()))
    }

    fun stopMonitoring() {

        locationManager.removeUpdates(locationListener)
        locationManager.unregisterGnssStatusCallback(statusCallback)
    }

    interface GnssObserver {

        fun onUpdate(location: Location?, gnssStatus: GnssStatus?)
    }

    internal companion object {

        /**
         * Internal so the listener and callback classes can reach the private observer list
         * through this entry point.
         */
        @JvmStatic
        fun notifyObservers(gnssMonitor: GnssMonitor) {

            for (observer in gnssMonitor.observers) {

                observer.onUpdate(gnssMonitor.lastLocation, gnssMonitor.latestStatus)
            }
        }
    }

    init {

        observers = ArrayList(2)
        lastLocation = null
        latestStatus = null

        locationManager = MonitoringApplication.instance
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE
        criteria.powerRequirement = Criteria.NO_REQUIREMENT
        criteria.isAltitudeRequired = true
        criteria.isBearingRequired = true
        criteria.isSpeedRequired = true

        locationListener = LocationUpdateListener(this)
        statusCallback = GnssStatusCallback(this)
    }
}
