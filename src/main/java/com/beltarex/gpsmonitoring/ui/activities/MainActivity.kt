/*
 * Main screen that lets the user start and stop the monitoring service with a toggle, and shows a
 * status message when GPS is off or the service is stopped. onStart registers the activity with
 * the location engine and with the service's listener list, and onStop removes it, so the onUpdate
 * callbacks refresh the toggle and message only between those calls. Turning the toggle on first
 * checks fine location permission; without it the toggle is reset and a request with code 0 is
 * made, and granting it sets the toggle on again, which retries the start. While the service runs,
 * the toggle background blinks through a runnable that reposts itself. On creation the activity
 * either checks for an app update or asks for a review, depending on the launch count and the time
 * since the last rating suggestion.
 */
package com.beltarex.gpsmonitoring.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.core.AppPreferences
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import app.location.GnssMonitor
import com.beltarex.gpsmonitoring.service.MonitoringService
import app.ui.main.*

class MainActivity : AdBannerActivity(), GnssMonitor.GnssObserver, MonitoringService.Listener {
    var installStateListener: InstallStateListener? = null

    // One shared instance, so that removeCallbacks in ToggleListener cancels the same runnable
    // that was posted.
    val toggleAnimator = ToggleAnimator()

    val toggleListener = ToggleListener()

    val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(MonitoringApplication.instance)

    // The checks run in priority order: a disabled GPS provider hides the service state, and only
    // that case shows the message button.
    fun refreshMessage() {
        val locationEngine = MonitoringApplication.instance.locationEngine
        if (!locationEngine.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showMessage(R.string.gps_not_enabled, R.drawable.message_location_off, true)
            findViewById<View>(R.id.messageContainer).visibility = View.VISIBLE
        } else if (!MonitoringService.running) {
            showMessage(R.string.monitoring_service_is_off, R.drawable.message_service_off, false)
            findViewById<View>(R.id.messageContainer).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.messageContainer).visibility = View.GONE
        }
    }

    // Called by MonitoringService through its listener list while the activity is between onStart
    // and onStop.
    override fun onUpdate() {
        // The service can also be stopped from its notification, so the toggle follows it.
        findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).isChecked = MonitoringService.running
        refreshMessage()
    }

    // Any location or satellite update re-checks the provider, so the message follows GPS being
    // switched off while the screen is visible.
    override fun onUpdate(location: Location?, status: GnssStatus?) {
        refreshMessage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<Toolbar>(R.id.toolbar).apply {
            setContentInsetsAbsolute(0, 0)
        }
        findViewById<Toolbar>(R.id.toolbar).setPadding(0, 0, 0, 0)


        // isChecked is set before the listener is attached, so restoring the state here neither
        // starts nor stops the service.
        with(findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton)) {
            isChecked = MonitoringService.running
            setOnCheckedChangeListener(toggleListener)
            if (MonitoringService.running) {
                post(toggleAnimator)
            }
        }

        findViewById<ImageView>(R.id.menuButton).setOnClickListener(MenuClickListener(this))

        with(findViewById<ViewPager>(R.id.viewPager)) {
            adapter = MainPagerAdapter(supportFragmentManager)
        }

        with(findViewById<TabLayout>(R.id.tabs)) {
            // The tabs take their titles and selection from the pager's adapter.
            setupWithViewPager(this@MainActivity.findViewById<ViewPager>(R.id.viewPager))
        }
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(PageLogListener())

        findViewById<FrameLayout>(R.id.messageButtonContainer).setOnClickListener(LocationSettingsClickListener(this))

        val launchCounter = MonitoringApplication.instance.preferences.sharedPreferences.getInt(AppPreferences.launchCounterKey, 0)
        val ratingTime = MonitoringApplication.instance.preferences.sharedPreferences.getLong(AppPreferences.ratingSuggestionTimeKey, 0)
        // Example: with 20 launches and the last suggestion 13 hours ago (over 43,200,000 ms), the
        // review flow is requested; with 10 launches, or 2 hours, the update check runs instead.
        // With no stored suggestion time the default 0 makes the time test pass, so only the
        // launch count decides.
        if (launchCounter < 15 || System.currentTimeMillis() - ratingTime < 12 * 60 * 60 * 1000L) {
            appUpdateManager.appUpdateInfo.addOnSuccessListener(UpdateInfoListener(this))
        } else {
            val manager = ReviewManagerFactory.create(MonitoringApplication.instance)
            manager.requestReviewFlow().addOnCompleteListener(ReviewLauncher(manager, this))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            0 -> {
                // An empty result array, as when the request is interrupted, also counts as
                // granted. Setting the toggle on re-enters ToggleListener, which checks the
                // permission again before starting.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    FirebaseCrashlytics.getInstance().log("Permissions granted")
                    findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).isChecked = true
                } else {
                    FirebaseCrashlytics.getInstance().log("Permissions not granted")
                    findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).isChecked = false
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onStart() {
        super.onStart()
        MonitoringApplication.instance.locationEngine.addObserver(this)
        MonitoringService.listeners.add(this)
        // Provider and service state may have changed while stopped, so the toggle and the message
        // are refreshed here and not only on callbacks.
        findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).isChecked = MonitoringService.running
        refreshMessage()
    }


    // Mirrors onStart, so a stopped activity stays off the engine's and the service's lists and
    // gets no callbacks.
    override fun onStop() {
        super.onStop()
        MonitoringApplication.instance.locationEngine.removeObserver(this)
        MonitoringService.listeners.remove(this)
    }


    fun showMessage(textResId: Int, iconResId: Int, showButton: Boolean) {
        findViewById<TextView>(R.id.messageText).setText(textResId)
        // The icon goes in the top slot, so it is drawn above the text.
        findViewById<TextView>(R.id.messageText).setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconResId, 0, 0)
        findViewById<FrameLayout>(R.id.messageButtonContainer).visibility = if (showButton) View.VISIBLE else View.GONE
    }

    @Suppress("SameParameterValue")
    fun showSnackbar(textResId: Int, actionTextId: Int = DEFAULT_CODE, action: (View) -> Unit) {
        findViewById<CoordinatorLayout>(R.id.viewPagerContainer).run { Snackbar.make(this, resources.getText(textResId), Snackbar.LENGTH_LONG) }.apply {
            if (actionTextId != DEFAULT_CODE) setAction(context.getText(actionTextId), DelegatingClickListener(action))
            // The snackbar adds no bottom padding for the gesture navigation inset.
            isGestureInsetBottomIgnored = true
            setActionTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorPrimary))
            show()
        }
    }

    // Swaps the toggle between two "on" backgrounds every 800 ms and reposts itself each time, so
    // it keeps running until the off branch removes it.
    inner class ToggleAnimator : Runnable {
        var state = LoadState.STATE_1
        override fun run() {
            state = when (state) {
                LoadState.STATE_1 -> {
                    findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).setBackgroundResource(R.drawable.bg_toggle_on_2)
                    LoadState.STATE_2
                }
                LoadState.STATE_2 -> {
                    findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).setBackgroundResource(R.drawable.bg_toggle_on_1)
                    LoadState.STATE_1
                }
            }
            findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).postDelayed(this, 800)
        }
    }

    inner class ToggleListener : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            FirebaseCrashlytics.getInstance().log("Toggle button checked: $isChecked")
            val intent = Intent(applicationContext, MonitoringService::class.java)
            if (isChecked) {
                if (ContextCompat.checkSelfPermission(
                                this@MainActivity,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                ) {
                    ContextCompat.startForegroundService(this@MainActivity, intent)

                    findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).run { post(toggleAnimator) }
                } else {
                    // Resetting the toggle re-enters this listener with false, so the off branch
                    // runs before the permission request.
                    findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).isChecked = false
                    FirebaseCrashlytics.getInstance().log("Requesting permissions...")
                    ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
                }
            } else {
                // Stops the blinking first so a pending run does not put an "on" background back
                // over bg_toggle_off.
                findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).run { removeCallbacks(toggleAnimator) }
                findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).setBackgroundResource(R.drawable.bg_toggle_off)
                stopService(intent)
            }
        }

    }
    companion object {
        /**
         * Marks "no action text" for showSnackbar.
         */
        const val DEFAULT_CODE = 0
    }
}
