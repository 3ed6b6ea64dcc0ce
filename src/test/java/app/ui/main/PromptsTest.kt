/*
 * Robolectric tests of what MainActivity does around a launch: suggesting a flexible update,
 * asking for a review, adding and removing the ad banner, and logging steps under the Crashlytics
 * tag. The Play update and review fakes are wrapped in delegating classes that record calls. They
 * are placed in the shadow factories before launch, so the activity picks them up. Timestamps in
 * SharedPreferences space the prompts out, and the tests seed them 11 or 13 hours back to land on
 * either side of a twelve-hour wait.
 */
package app.ui.main

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatToggleButton
import app.AppTest
import app.ShadowAppUpdateManagerFactory
import app.ShadowReviewManagerFactory
import app.core.AppPreferences
import app.gnss.AdUnitIds
import app.gnss.BackgroundExecutor
import app.grantLocation
import app.satellites.ui.SatelliteFragment
import app.fragment
import app.showTab
import app.startActivity
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.service.MonitoringService
import com.beltarex.gpsmonitoring.ui.activities.MainActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.testing.FakeReviewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PromptsTest : AppTest() {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private val hour = 60 * 60 * 1000L

    /**
     * The raw SharedPreferences, so tests can seed and read the prompt keys directly.
     */
    private val preferences get() = MonitoringApplication.instance.preferences.sharedPreferences

    /**
     * Messages logged under the Crashlytics tag, in the order they were written.
     */
    private fun crashLog() = ShadowLog.getLogsForTag("Crashlytics").map { it.msg }

    /** The Play fake, with its unregistered listeners recorded. */
    private class RecordingUpdateManager(val fake: FakeAppUpdateManager) : AppUpdateManager by fake {
        /**
         * Records each listener passed to unregisterListener, and still forwards it so the fake
         * stops notifying it.
         */
        val unregistered = mutableListOf<InstallStateUpdatedListener>()
        override fun unregisterListener(listener: InstallStateUpdatedListener) {
            unregistered += listener
            fake.unregisterListener(listener)
        }
    }

    /** The Play fake, with its launches recorded, or a request that fails. */
    private class RecordingReviewManager(val fake: FakeReviewManager, val fails: Boolean) : ReviewManager by fake {
        /**
         * Counts calls to launchReviewFlow. When fails is set, requestReviewFlow returns an
         * already failed task, so no launch should follow.
         */
        var launches = 0
        override fun requestReviewFlow(): Task<ReviewInfo> =
            if (fails) Tasks.forException(RuntimeException("No Play Store")) else fake.requestReviewFlow()
        override fun launchReviewFlow(activity: android.app.Activity, info: ReviewInfo): Task<Void> {
            launches++
            return fake.launchReviewFlow(activity, info)
        }
    }

    /**
     * The update is marked available with version code 2 as a flexible type, or marked
     * unavailable. The manager is then set on the factory, so the next activity launched uses it;
     * a later call replaces it.
     */
    private fun updateManager(available: Boolean = true) = RecordingUpdateManager(FakeAppUpdateManager(RuntimeEnvironment.getApplication()).apply {
        if (available) setUpdateAvailable(2, AppUpdateType.FLEXIBLE) else setUpdateNotAvailable()
    }).also { ShadowAppUpdateManagerFactory.manager = it }

    private fun reviewManager(fails: Boolean = false) =
        RecordingReviewManager(FakeReviewManager(RuntimeEnvironment.getApplication()), fails).also { ShadowReviewManagerFactory.manager = it }

    /**
     * Idling lets the tasks started in onCreate complete and their listeners run before the test
     * asserts.
     */
    private fun launch(): MainActivity = startActivity().get().also { ShadowLooper.idleMainLooper() }

    /**
     * The snackbar is attached as a direct child of viewPagerContainer; null means none is
     * showing.
     */
    private fun MainActivity.snackbar(): ViewGroup? = findViewById<ViewGroup>(R.id.viewPagerContainer).let { parent ->
        (0 until parent.childCount).map { parent.getChildAt(it) }.filterIsInstance<Snackbar.SnackbarLayout>().firstOrNull()
    }

    /**
     * Launch shows the update confirmation and records when it was suggested. After the fake's
     * accept, download and completion steps, a "downloaded" snackbar appears and the activity's
     * install listener is unregistered exactly once. Its restart action opens the install splash
     * screen.
     */
    @Test
    fun flexibleUpdateStartsDownloadsAndRestarts() {
        val manager = updateManager()
        val before = System.currentTimeMillis()

        val activity = launch()

        assertTrue(manager.fake.isConfirmationDialogVisible)
        assertTrue(preferences.getLong(AppPreferences.appUpdateSuggestionTimeKey, 0) >= before)
        manager.fake.userAcceptsUpdate()
        manager.fake.downloadStarts()
        manager.fake.downloadCompletes()
        ShadowLooper.idleMainLooper()
        val snackbar = activity.snackbar()!!
        assertEquals(activity.getString(R.string.update_downloaded),
            snackbar.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertSame(activity.installStateListener, manager.unregistered.single())
        val restart = snackbar.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        assertEquals(activity.getString(R.string.restart), restart.text.toString())
        restart.performClick()
        assertTrue(manager.fake.isInstallSplashScreenVisible)
    }

    /**
     * With no update available, no listener is kept and no suggestion time is written. With an
     * update suggested 11 hours ago, it is not suggested again.
     */
    @Test
    fun updateIsNotSuggestedWhenNoneIsAvailableOrWithinTwelveHours() {
        updateManager(available = false)
        assertNull(launch().installStateListener)
        assertEquals(0L, preferences.getLong(AppPreferences.appUpdateSuggestionTimeKey, 0))

        val manager = updateManager()
        preferences.edit().putLong(AppPreferences.appUpdateSuggestionTimeKey, System.currentTimeMillis() - 11 * hour).commit()
        launch()
        assertFalse(manager.fake.isConfirmationDialogVisible)
    }

    /**
     * With the launch counter seeded at 15 and the last rating request 13 hours back, one review
     * flow is launched and its time is stored. No update dialog is shown on the same launch.
     */
    @Test
    fun reviewIsRequestedFromTheFifteenthLaunchAndStoresTheRequestTime() {
        val update = updateManager()
        val review = reviewManager()
        preferences.edit().putInt(AppPreferences.launchCounterKey, 15)
            .putLong(AppPreferences.ratingSuggestionTimeKey, System.currentTimeMillis() - 13 * hour).commit()
        val before = System.currentTimeMillis()

        launch()

        assertEquals(1, review.launches)
        assertTrue(preferences.getLong(AppPreferences.ratingSuggestionTimeKey, 0) >= before)
        assertFalse(update.fake.isConfirmationDialogVisible)
    }

    /**
     * A rating request 11 hours back is too recent, so no review is launched and the update dialog
     * is shown instead. A request that fails launches nothing and leaves the stored time at 1.
     */
    @Test
    fun reviewWaitsTwelveHoursAndAFailedRequestShowsAndStoresNothing() {
        val update = updateManager()
        val review = reviewManager()
        val lastRequest = System.currentTimeMillis() - 11 * hour
        preferences.edit().putInt(AppPreferences.launchCounterKey, 20).putLong(AppPreferences.ratingSuggestionTimeKey, lastRequest).commit()
        launch()
        assertEquals(0, review.launches)
        assertTrue(update.fake.isConfirmationDialogVisible)

        val failing = reviewManager(fails = true)
        preferences.edit().putLong(AppPreferences.ratingSuggestionTimeKey, 1L).commit()
        launch()
        assertEquals(0, failing.launches)
        assertEquals(1L, preferences.getLong(AppPreferences.ratingSuggestionTimeKey, 0))
    }

    /**
     * Waiting on an empty task blocks until earlier executor work, including the ads setup, has
     * run. The banner is the first child of adContainer and is measured to the activity's ad size.
     * The test expects its load to fail, logging the failure message with the Play unit id.
     * Stopping the activity removes the banner, restarting re-adds the same instance, and
     * destroying clears adView.
     */
    @Test
    fun bannerIsAddedLoadedAndRemovedWithTheActivity() {
        BackgroundExecutor.executor.submit {}.get()
        assertTrue("Mobile ads initialized" in crashLog())

        val controller = startActivity()
        ShadowLooper.idleMainLooper()
        val activity = controller.get()
        val container = activity.findViewById<ViewGroup>(R.id.adContainer)
        val banner = container.getChildAt(0) as AdView
        assertSame(activity.adView, banner)
        assertEquals(activity.adSize.height, banner.measuredHeight)
        val unit = AdUnitIds.AD_UNITS[AdUnitIds.Store.EGooglePlay]!!
        assertTrue(crashLog().any { it.startsWith("Failed to load ads") && unit in it })
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").any { it.type == Log.ERROR && it.throwable?.message == "Failed to load ads" })

        controller.pause().stop()
        assertEquals(0, container.childCount)
        controller.restart()
        assertSame(banner, container.getChildAt(0))
        controller.stop().destroy()
        assertNull(activity.adView)
    }

    /**
     * A fresh launch logs counter 1. Showing tab 1 logs its "Locator" name, and the filter dialog
     * logs its tag. The toggle logs its new state, and creating and destroying the service logs
     * its start and stop.
     */
    @Test
    fun launchesTabsDialogsAndMonitoringStepsAreLogged() {
        grantLocation()
        val activity = launch()
        activity.showTab(1)
        activity.fragment<SatelliteFragment>().requireView().findViewById<View>(R.id.filterButton).performClick()
        ShadowLooper.idleMainLooper()
        activity.findViewById<AppCompatToggleButton>(R.id.monitoringServiceToggleButton).isChecked = true
        Robolectric.buildService(MonitoringService::class.java).create().destroy()

        val log = crashLog()
        assertTrue("App launched. Launch counter: 1" in log)
        assertTrue("<Tab: Locator>" in log)
        assertTrue("'FilterSatellitesDialog' shown" in log)
        assertTrue(log.containsAll(listOf("Toggle button checked: true", "Monitoring service started", "Monitoring service stopped")))
    }
}
