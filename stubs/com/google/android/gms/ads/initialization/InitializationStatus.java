// Stand-in for the Google Mobile Ads SDK, which is not served here (see MobileAds): the status
// handed to the initialization listener; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
