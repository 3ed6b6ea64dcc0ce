/*
 * Keeps one ongoing notification in step with GNSS updates. The constructor builds a single
 * NotificationCompat.Builder with a title, a tap action that opens MainActivity and a stop action
 * aimed at MonitoringService. buildNotification turns the builder's current state into a
 * Notification. Each onUpdate call rewrites the content text with satellite counts and reposts
 * under the fixed NOTIFICATION_ID, replacing the earlier notification, and cancel removes it by
 * the same id. The builder is mutated in place, so every build carries the latest text.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.GnssStatus
import android.location.Location
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import app.location.GnssMonitor
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.service.MonitoringService
import com.beltarex.gpsmonitoring.ui.activities.MainActivity

internal class GnssNotification() :
        GnssMonitor.GnssObserver {

    private val notificationManager: NotificationManager
    private val builder: NotificationCompat.Builder

    init {
        notificationManager = MonitoringApplication.instance
                .applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From Android 8.0 the builder needs a channel id, and notifications posted to a channel
        // that is not registered with the NotificationManager are not shown.
        builder = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationCompat.Builder(MonitoringApplication.instance, "common_notifications")
        } else {
            NotificationCompat.Builder(MonitoringApplication.instance)
        }

        val intentToOpenApp =
                Intent(MonitoringApplication.instance, MainActivity::class.java)
        // Tapping brings back an existing MainActivity at the top of the task and clears the
        // activities above it, instead of stacking another instance.
        intentToOpenApp.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent: PendingIntent =
                PendingIntent.getActivity(MonitoringApplication.instance, 0, intentToOpenApp, 0)

        val intentToStopApp =
                Intent(MonitoringApplication.instance, MonitoringService::class.java)
        // MonitoringService must recognise this action string to stop itself; FLAG_CANCEL_CURRENT
        // below drops any earlier matching PendingIntent before a new one is made.
        intentToStopApp.action = "stop_service"
        val pendingIntentToStopApp = PendingIntent.getService(
                MonitoringApplication.instance, 0, intentToStopApp, PendingIntent.FLAG_CANCEL_CURRENT
        )

        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setContentTitle(mainTitle)
        builder.setContentText("")
        builder.setSmallIcon(R.drawable.ic_stat_notification)
        builder.setContentIntent(pendingIntent)

        builder.addAction(
                0, MonitoringApplication.instance.getString(R.string.notification_stop_title), pendingIntentToStopApp)
    }

    fun buildNotification(): Notification = builder.build()

    fun cancel() {
        notificationManager.cancel(NOTIFICATION_ID)
    }

    /*
        Methods for GnssMonitor.GnssObserver
     */

    override fun onUpdate(location: Location?, gnssStatus: GnssStatus?) {
        // With no status or zero satellites the fallback text is shown; otherwise, for 12
        // satellites with 8 used in the fix, the formatted string receives 12 and 8.
        val text = if (gnssStatus != null && gnssStatus.satelliteCount > 0) {
            MonitoringApplication.instance.getString(R.string.satellites_number, gnssStatus.satelliteCount, gnssStatus.getUsedInFixSatellitesCount())
        } else {
            MonitoringApplication.instance.getString(R.string.satellites_not_found)
        }

        builder.setContentText(text)
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun GnssStatus.getUsedInFixSatellitesCount(): Int {
        var i = 0
        // Counts the indices whose satellite is used in the fix, so flags true, false, true give
        // 2.
        for (index in 0 until satelliteCount) {
            if (usedInFix(index)) {
                ++i
            }
        }
        return i
    }

    companion object {
        private const val NOTIFICATION_ID = 74983
        /**
         * Read once when the companion loads, so MonitoringApplication.instance must already be
         * set by then.
         */
        val mainTitle: String = MonitoringApplication.instance.getString(R.string.notification_main_title)
    }
}
