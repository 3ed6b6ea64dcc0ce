/*
 * Robolectric tests of the monitoring loop. The toggle in MainActivity asks for location
 * permission, then starts or stops MonitoringService. The service runs the location engine and
 * keeps a foreground notification with a satellite count and a stop action. The engine hands each
 * location and status to its observers, and the activity's status message and toggle follow
 * whether the service runs. The class extends AppTest, so the service's static running flag and
 * listener list are reset after each test.
 */
package app.location

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatToggleButton
import org.robolectric.RuntimeEnvironment
import app.AppTest
import app.Sat
import app.gnssStatus
import app.location
import app.grantLocation
import app.shadowLocationManager
import app.startActivity
import app.startService
import app.feedLocation
import app.feedStatus
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.service.MonitoringService
import com.beltarex.gpsmonitoring.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MonitoringTest : AppTest() {

    /**
     * Robolectric records started and stopped services, as well as permission grants, on this
     * application object, and the assertions read them from it.
     */
    private val application: Application = RuntimeEnvironment.getApplication()

    private fun MainActivity.toggle() = findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton)

    /**
     * Returns the drawable resource the background was inflated from, which is how the tests tell
     * the toggle's blink frames apart.
     */
    private fun View.backgroundId() = shadowOf(background).createdFromResId

    /**
     * Returns null when no notification exists, and also when there is more than one, because
     * singleOrNull is used.
     */
    private fun notificationText(): String? = shadowOf(application.getSystemService(NotificationManager::class.java))
        .allNotifications.singleOrNull()?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun togglingOnStartsTheServiceAndBlinks() {
        grantLocation()
        val activity = startActivity().get()

        // Setting isChecked fires the toggle's change listener as a tap would; idling the main
        // looper runs the work it posted.
        activity.toggle().isChecked = true
        ShadowLooper.idleMainLooper()

        val started = shadowOf(application).nextStartedService
        assertEquals(MonitoringService::class.java.name, started.component!!.className)
        // Right after the start the toggle shows the second "on" frame, and 800 ms later the
        // first, so the blink runs on a timer and the looper must be advanced to see it.
        assertEquals(R.drawable.bg_toggle_on_2, activity.toggle().backgroundId())
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
        assertEquals(R.drawable.bg_toggle_on_1, activity.toggle().backgroundId())

        // The recorded start intent is replayed into a real service instance to check that it goes
        // to the foreground and sets the static running flag.
        val service = Robolectric.buildService(MonitoringService::class.java, started).create().get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(MonitoringService.running)
    }

    @Test
    fun togglingOnWithoutPermissionAsksForItAndStartsOnceGranted() {
        // No grantLocation here, so fine location permission is missing.
        val activity = startActivity().get()

        activity.toggle().isChecked = true

        // While the request with code 0 is pending, the toggle is turned back off and no service
        // is started.
        assertFalse(activity.toggle().isChecked)
        assertEquals(0, shadowOf(activity).lastRequestedPermission.requestCode)
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertNull(shadowOf(application).nextStartedService)

        grantLocation()
        // After the shadow grant, a granted result for request code 0 makes the activity check the
        // toggle again and start the service.
        activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_GRANTED))

        assertTrue(activity.toggle().isChecked)
        assertNotNull(shadowOf(application).nextStartedService)
    }

    @Test
    fun deniedPermissionLeavesMonitoringOff() {
        val activity = startActivity().get()
        activity.toggle().isChecked = true

        // A denied result leaves the toggle unchecked and starts nothing.
        activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED))

        assertFalse(activity.toggle().isChecked)
        assertNull(shadowOf(application).nextStartedService)
    }

    @Test
    fun serviceRunsTheEngineAndTheNotificationUntilDestroyed() {
        var updates = 0
        // The listener is added before the service exists, so the update sent during creation
        // counts as 1, and destroy sends a second.
        MonitoringService.listeners.add(object : MonitoringService.Listener {
            override fun onUpdate() { updates++ }
        })
        val controller = startService()

        assertTrue(MonitoringService.running)
        assertEquals(1, updates)
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("common_notifications", notification.channelId)
        // While the service runs, the engine holds exactly one location listener, and destroy must
        // remove it.
        assertEquals(1, shadowLocationManager().getLocationUpdateListeners().size)
        feedStatus(gnssStatus(Sat(1, 3, usedInFix = true)))
        // One satellite that is used in fix, so the count string is formatted with total 1 and
        // used 1.
        assertEquals(application.getString(R.string.satellites_number, 1, 1), notificationText())

        controller.destroy()

        assertFalse(MonitoringService.running)
        assertEquals(2, updates)
        assertTrue(shadowLocationManager().getLocationUpdateListeners().isEmpty())
        // After destroy the notification is gone, and a later status does not bring it back.
        assertNull(notificationText())
        feedStatus(gnssStatus(Sat(1, 3)))
        assertNull(notificationText())
    }

    @Test
    fun stopServiceIntentStopsTheService() {
        grantLocation()
        // An intent with action "stop_service", passed through onStartCommand, makes the service
        // stop itself; the notification's stop action carries this intent.
        val controller = Robolectric.buildService(MonitoringService::class.java,
            Intent(application, MonitoringService::class.java).setAction("stop_service")).create().startCommand(0, 1)

        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun notificationShowsNotFoundThenCountsAndCarriesTheStopAction() {
        val service = startService().get()
        val manager = application.getSystemService(NotificationManager::class.java)
        assertNotNull(manager.getNotificationChannel("common_notifications"))
        // Before any status arrives, the notification shows the not-found text.
        assertEquals(application.getString(R.string.satellites_not_found), notificationText())

        feedStatus(gnssStatus(Sat(1, 1, usedInFix = true), Sat(3, 2), Sat(6, 5, usedInFix = true)))
        // Three satellites, two of them used in fix, so the string takes total 3, then used 2. An
        // empty status falls back to the not-found text.
        assertEquals(application.getString(R.string.satellites_number, 3, 2), notificationText())
        feedStatus(gnssStatus())
        assertEquals(application.getString(R.string.satellites_not_found), notificationText())

        val stop = shadowOf(service).lastForegroundNotification.actions.single()
        assertEquals(application.getString(R.string.notification_stop_title), stop.title.toString())
        // The notification's only action wraps the same "stop_service" action that
        // stopServiceIntentStopsTheService handles.
        assertEquals("stop_service", shadowOf(stop.actionIntent).savedIntent.action)
    }

    @Test
    fun engineHandsEachUpdateToEveryObserverAndTheCurrentPairToLateOnes() {
        grantLocation()
        val engine = MonitoringApplication.instance.locationEngine
        val seen = mutableListOf<Pair<String, Pair<Location?, GnssStatus?>>>()
        // Each observer records its name with the location and status it received, so both order
        // and content can be checked.
        fun observer(name: String) = object : GnssMonitor.GnssObserver {
            override fun onUpdate(location: Location?, gnssStatus: GnssStatus?) { seen += name to (location to gnssStatus) }
        }
        engine.addObserver(observer("first"))
        engine.addObserver(observer("second"))
        engine.runMonitoring()
        // Anything delivered when monitoring starts is discarded, so only the fed location and
        // status are counted.
        seen.clear()

        val fix = location(48.0, 11.0)
        feedLocation(fix)
        val status = gnssStatus(Sat(1, 7))
        feedStatus(status)
        // This observer is added after both updates and is expected to receive the current
        // location and status at once, without new data.
        engine.addObserver(observer("late"))

        // Expected order: the location reaches first and second with a null status, the status
        // reaches both with the location kept, and late receives the stored pair when it is added.
        assertEquals(listOf("first", "second", "first", "second", "late"), seen.map { it.first })
        assertEquals(fix.latitude, seen[0].second.first!!.latitude, 0.0)
        assertNull(seen[0].second.second)
        seen.drop(2).forEach {
            assertEquals(fix.latitude, it.second.first!!.latitude, 0.0)
            assertSame(status, it.second.second)
        }

        engine.stopMonitoring()
        feedStatus(gnssStatus())
        // After stopMonitoring a new status reaches no observer, so the count stays at 5.
        assertEquals(5, seen.size)
    }

    @Test
    fun statusMessageFollowsTheService() {
        val activity = startActivity().get()
        val message = activity.findViewById<View>(R.id.messageContainer)
        // The message is visible while the service is off, hidden while it runs, and shown again
        // with the "off" text after destroy.
        assertEquals(View.VISIBLE, message.visibility)

        val service = startService()
        assertEquals(View.GONE, message.visibility)

        service.destroy()
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(activity.getString(R.string.monitoring_service_is_off),
            activity.findViewById<TextView>(R.id.messageText).text.toString())
    }

    @Test
    fun statusMessageHasThreeStatesAndIsRefreshedOnStart() {
        grantLocation()
        val controller = startActivity()
        val activity = controller.get()
        val text = activity.findViewById<TextView>(R.id.messageText)
        val button = activity.findViewById<View>(R.id.messageButtonContainer)
        // The message has three states. "Off" has no button, "GPS not enabled" has a button to
        // location settings, and the message is hidden while the service runs.
        assertEquals(activity.getString(R.string.monitoring_service_is_off), text.text.toString())
        assertEquals(View.GONE, button.visibility)

        // Stop, then start, so the activity builds the message again on start after the provider
        // is disabled.
        controller.stop()
        shadowLocationManager().setProviderEnabled("gps", false)
        controller.start()
        assertEquals(activity.getString(R.string.gps_not_enabled), text.text.toString())
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(application).nextStartedActivity.action)

        shadowLocationManager().setProviderEnabled("gps", true)
        // The running flag is set directly instead of starting a service, and AppTest's @After
        // resets it. Nothing else triggers a refresh, so refreshMessage is called by hand.
        MonitoringService.running = true
        activity.refreshMessage()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.messageContainer).visibility)
    }

    @Test
    fun togglingOffStopsTheServiceAndTheBlink() {
        grantLocation()
        val activity = startActivity().get()
        activity.toggle().isChecked = true
        ShadowLooper.idleMainLooper()

        activity.toggle().isChecked = false
        // 1600 ms covers the blink timer, so the toggle has settled on the "off" frame.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS)

        assertEquals(MonitoringService::class.java.name, shadowOf(application).nextStoppedService.component!!.className)
        assertEquals(R.drawable.bg_toggle_off, activity.toggle().backgroundId())
    }

    @Test
    fun stoppingTheServiceElsewhereUnchecksTheToggleShownOrOnReturn() {
        grantLocation()
        val controller = startActivity()
        val activity = controller.get()
        activity.toggle().isChecked = true
        // A service that is started and destroyed outside the toggle still unchecks the toggle on
        // screen and stops its blink.
        startService().destroy()
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS)
        assertFalse(activity.toggle().isChecked)
        assertEquals(R.drawable.bg_toggle_off, activity.toggle().backgroundId())

        activity.toggle().isChecked = true
        val service = startService()
        // Second case: the activity is stopped when the service dies, and the toggle must be
        // unchecked after restart, so the activity reads the state again on return.
        controller.pause().stop()
        service.destroy()
        controller.restart()
        assertFalse(activity.toggle().isChecked)
    }
}
