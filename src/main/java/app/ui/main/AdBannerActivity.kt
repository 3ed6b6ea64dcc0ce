/*
 * Base activity that manages an adaptive anchored banner ad. onCreate posts AdBannerSetup to a
 * main-thread handler, so setup runs after this onCreate call returns. onStop takes every view out
 * of the ad container, onStart finds the container again and puts back a detached banner, and
 * onDestroy destroys the AdView and drops it. Subclass layouts must contain a view with id
 * adContainer.
 */
package app.ui.main

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beltarex.gpsmonitoring.R

/**
 * AdBannerActivity handles the application AD banner show up
 */
@SuppressLint("Registered")
open class AdBannerActivity : AppCompatActivity() {

    companion object {
        val TAG: String = AdBannerActivity::class.java.simpleName
    }

    /**
     * Assigned in each onStart; onStop uses it and always follows onStart.
     */
    lateinit var adContainer: ViewGroup
    /**
     * Null until assigned and again after onDestroy, so every use goes through safe calls.
     */
    var adView: AdView? = null

    // define and create a Handler to show ads
    val handler = Handler(Looper.getMainLooper())


    class AdLoadListener(): AdListener() {
        // Logs the error text and records a non-fatal exception, so ad failures show up in
        // Crashlytics reports.
        override fun onAdFailedToLoad(adError: LoadAdError) {
            FirebaseCrashlytics.getInstance().log(String.format("Failed to load ads: %s", adError.toString()))
            FirebaseCrashlytics.getInstance().recordException(RuntimeException("Failed to load ads"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler.post(AdBannerSetup(this))
    }

    override fun onDestroy() {
        super.onDestroy()

        adView?.destroy()
        adView = null
    }

    override fun onStart() {
        super.onStart()
        adContainer = findViewById(R.id.adContainer)
        // The banner that the last onStop removed goes back into the container.
        adView?.takeIf { it.parent == null }?.let { adContainer.addView(it) }
    }

    override fun onStop() {
        super.onStop()
        // Detaching the banner here leaves its parent null, which is the condition onStart checks
        // before adding it back.
        adContainer.removeAllViews()
    }

    /**
     * Converts the screen pixel width to dp for the adaptive size; for example, 1080 px at density
     * 2.75 gives 392.7, truncated to 392 dp. On API 30 and later, a null display leaves the
     * metrics at zero width.
     */
    val adSize: AdSize
        get() {
            val displayMetrics = DisplayMetrics()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.display?.run {
                    getRealMetrics(displayMetrics)
                }
            }
            else {
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getMetrics(displayMetrics)
            }

            val adWidthPixels = displayMetrics.widthPixels
            val density = displayMetrics.density
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}
