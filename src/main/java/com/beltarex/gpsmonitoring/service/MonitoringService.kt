/*
 * Runs GNSS monitoring as a foreground service and keeps its notification in step with the
 * monitor. Creating the service starts monitoring and destroying it stops monitoring, in reverse
 * order. The companion exposes a running flag and a listener list so other code can follow these
 * changes without binding.
 */
package com.beltarex.gpsmonitoring.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.notification.GnssNotification
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beltarex.gpsmonitoring.MonitoringApplication
import java.util.LinkedList

class MonitoringService : Service() {

    interface Listener {
        fun onUpdate()
    }

    private val notificationHelper: GnssNotification = GnssNotification()

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun notifyListeners() {
        for (listener in listeners) {
            listener.onUpdate()
        }
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().log("Monitoring service started")
        // The service goes to the foreground before monitoring starts.
        startForeground(notificationId, notificationHelper.buildNotification())
        MonitoringApplication.instance.locationEngine.addObserver(notificationHelper)
        // The flag is set before listeners are told, so onUpdate sees the new state.
        running = true
        notifyListeners()
        MonitoringApplication.instance.locationEngine.runMonitoring()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent with the action "stop_service" stops the service, which leads to onDestroy.
        if (intent != null && intent.action == "stop_service") {
            stopSelf()
        }
        // START_STICKY asks the system to recreate the service if it kills it.
        return START_STICKY
    }

    override fun onDestroy() {
        // Monitoring is stopped before the notification observer is removed and the notification
        // cancelled.
        MonitoringApplication.instance.locationEngine.stopMonitoring()
        MonitoringApplication.instance.locationEngine.removeObserver(notificationHelper)
        notificationHelper.cancel()
        running = false
        notifyListeners()
        FirebaseCrashlytics.getInstance().log("Monitoring service stopped")
        super.onDestroy()
    }

    companion object {
        /**
         * The id under which the foreground notification is shown.
         */
        const val notificationId = 74983
        var running: Boolean = false
        val listeners: LinkedList<Listener> = LinkedList()
    }
}
