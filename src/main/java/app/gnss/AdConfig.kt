package app.gnss

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Listener that MobileAdsInitializer hands to MobileAds.initialize; it logs the end of the ads
 * SDK's start-up.
 */
object AdConfig : OnInitializationCompleteListener {

    override fun onInitializationComplete(status: InitializationStatus) {
        FirebaseCrashlytics.getInstance().log("Mobile ads initialized")
    }
}
