package app

import android.Manifest
import android.content.Context
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.service.MonitoringService
import com.beltarex.gpsmonitoring.ui.activities.MainActivity
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLocationManager
import org.robolectric.shadows.ShadowLooper

/** One satellite of a test status: constellation type, number, signal, position and bands. */
class Sat(
    val type: Int, val svid: Int, val cn0: Float = 30f, val elevation: Float = 45f,
    val azimuth: Float = 90f, val usedInFix: Boolean = false, val frequencyHz: Float = 0f
)

fun gnssStatus(vararg sats: Sat): GnssStatus = GnssStatus.Builder().apply {
    sats.forEach {
        addSatellite(it.type, it.svid, it.cn0, it.elevation, it.azimuth, true, true, it.usedInFix,
            it.frequencyHz > 0, it.frequencyHz, false, 0f)
    }
}.build()

fun location(latitude: Double, longitude: Double): Location = Location(LocationManager.GPS_PROVIDER).apply {
    this.latitude = latitude
    this.longitude = longitude
    time = System.currentTimeMillis()
}

fun shadowLocationManager(): ShadowLocationManager = shadowOf(
    MonitoringApplication.instance.getSystemService(Context.LOCATION_SERVICE) as LocationManager
)

/** The service keeps its state and listeners in statics, which outlive each test's app. */
abstract class AppTest {
    @After
    fun resetMonitoringService() {
        MonitoringService.running = false
        MonitoringService.listeners.clear()
    }
}

/** Sends a fix through the location manager that the engine registered with. */
fun feedLocation(location: Location) {
    shadowLocationManager().simulateLocation(location)
    ShadowLooper.idleMainLooper()
}

/** Sends a status through the GNSS status callback that the engine registered. */
fun feedStatus(status: GnssStatus) {
    shadowLocationManager().simulateGnssStatus(status)
    ShadowLooper.idleMainLooper()
}

fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

fun startActivity(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

/** Starts monitoring as the toggle's intent does, once the service is created. */
fun startService(): ServiceController<MonitoringService> {
    grantLocation()
    return Robolectric.buildService(MonitoringService::class.java).create()
}

inline fun <reified T : Fragment> MainActivity.fragment(): T =
    supportFragmentManager.fragments.filterIsInstance<T>().single()

fun MainActivity.showTab(position: Int) {
    findViewById<ViewPager>(R.id.viewPager).currentItem = position
    ShadowLooper.idleMainLooper()
}
