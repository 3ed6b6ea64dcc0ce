// Stand-in for the Google Mobile Ads SDK, which is not served here (see MobileAds).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
