package app.core;

import app.gnss.AdConfig;

import com.google.android.gms.ads.MobileAds;
import com.beltarex.gpsmonitoring.MonitoringApplication;

/**
 * Runnable that starts ads setup for the application.
 */
public final class MobileAdsInitializer implements Runnable {
    public final MonitoringApplication application;

    // Starts the Mobile Ads SDK and registers the completion listener
    @Override
    public final void run() {
        MobileAds.initialize(application, AdConfig.INSTANCE);
    }

    public MobileAdsInitializer(MonitoringApplication application) {
        this.application = application;
    }
}
