/*
 * Sets up process-wide state at startup: the shared preferences wrapper, the GNSS monitor, crash
 * reporting and a silent notification channel. Ad initialization is handed to the background
 * executor so it does not hold up startup. Each launch also increments a stored counter and writes
 * its value to the crash log.
 */
package com.beltarex.gpsmonitoring

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.core.AppPreferences
import app.core.MobileAdsInitializer
import app.gnss.BackgroundExecutor
import app.location.GnssMonitor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale

class MonitoringApplication : Application() {

    lateinit var preferences: AppPreferences

    lateinit var locationEngine: GnssMonitor

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so code run later in this method can already reach the application
        // through the companion.
        instance = this
        preferences = AppPreferences()
        locationEngine = GnssMonitor()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        BackgroundExecutor.executor.execute(MobileAdsInitializer(this))
        // Notification channels exist only from API 26 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                instance.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notifications posted to the id "common_notifications" use this channel.
            val notificationChannel = NotificationChannel(
                "common_notifications",
                getString(R.string.notification_channel_common),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Vibration, lights and sound are all turned off, so notifications on this channel
            // stay silent.
            notificationChannel.enableVibration(false)
            notificationChannel.enableLights(false)
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val sharedPreferences = preferences.sharedPreferences
        val launchCounterKey = AppPreferences.launchCounterKey
        // A missing counter reads as 0, so the first launch stores 1.
        val launchCount = sharedPreferences.getInt(launchCounterKey, 0) + 1
        // apply writes the counter asynchronously, without blocking startup.
        preferences.sharedPreferences.edit().putInt(launchCounterKey, launchCount).apply()
        FirebaseCrashlytics.getInstance()
            .log(String.format(Locale.ENGLISH, "App launched. Launch counter: %d", launchCount))
    }

    companion object {

        @JvmStatic lateinit var instance: MonitoringApplication
            private set
    }
}
