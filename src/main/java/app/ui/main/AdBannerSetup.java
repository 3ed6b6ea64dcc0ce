/*
 * Builds a banner ad view for the owning activity, stores it on that activity, puts it in the
 * activity's ad container and starts loading an ad, recording any failure in Crashlytics.
 */
package app.ui.main;

import app.gnss.AdUnitIds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class AdBannerSetup implements Runnable {
    public final AdBannerActivity owner;

    // Creates the banner view, attaches it to the container and loads an ad
    @Override
    public final void run() {
        try {
            // The size is computed before the view exists and is applied only after the view has
            // been added to the container.
            AdSize adSize = owner.getAdSize();
            AdView newAdView = new AdView(owner);
            // The view is stored on the owner first because every later step reads it back through
            // getAdView.
            owner.setAdView(newAdView);
            // Picks the ad unit id listed for the Google Play store.
            newAdView.setAdUnitId(AdUnitIds.INSTANCE.getAD_UNITS().get(AdUnitIds.Store.EGooglePlay));
            owner.getAdContainer().addView(owner.getAdView());
            owner.getAdView().setAdSize(adSize);
            owner.getAdView().setAdListener(new AdBannerActivity.AdLoadListener());
            owner.getAdView().loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            // The exception is recorded but not rethrown, so the caller never sees a setup
            // failure.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public AdBannerSetup(AdBannerActivity owner) {
        this.owner = owner;
    }
}
