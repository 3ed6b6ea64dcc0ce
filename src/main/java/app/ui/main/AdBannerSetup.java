package app.ui.main;

import android.view.ViewGroup;

import app.gnss.AdUnitIds;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Any exception while creating, attaching, sizing or loading the banner is sent to Crashlytics
 * instead of propagating, so a half-built view may stay attached.
 */
public final class AdBannerSetup implements Runnable {
    public final AdBannerActivity owner;

    // Creates the banner view, attaches it to the container and loads an ad
    @Override
    public final void run() {
        AdBannerActivity owner = this.owner;
        try {
            c.b.b.b.a.f_2 adSize = owner.getAdSize();
            c.b.b.b.a.h_2 newAdView = new c.b.b.b.a.h_2(owner);
            owner.adView = newAdView;
            // The ad unit id always comes from the EGooglePlay entry.
            newAdView.setAdUnitId(AdUnitIds.AD_UNIT_IDS.get(AdUnitIds.AppStore.EGooglePlay));
            ViewGroup adContainer = owner.adContainer;
            // The view is attached before its size and listener are set; the load request is
            // issued only after both.
            adContainer.addView(owner.adView);
            c.b.b.b.a.j adView = owner.adView;
            adView.setAdSize(adSize);
            c.b.b.b.a.j listenedAdView = owner.adView;
            listenedAdView.setAdListener(new AdBannerActivity.BannerAdListener());
            c.b.b.b.a.j loadingAdView = owner.adView;
            c.b.b.b.a.e_2.a_2 requestBuilder = new c.b.b.b.a.e_2.a_2();
            loadingAdView.a(new c.b.b.b.a.e_2(requestBuilder));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public AdBannerSetup(AdBannerActivity owner) {
        this.owner = owner;
    }
}
