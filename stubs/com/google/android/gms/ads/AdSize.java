// Stand-in for the Google Mobile Ads SDK, which is not served here (see MobileAds): a banner
// size in dp. The anchored adaptive size, whatever the width, has the standard banner height.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private static final int BANNER_HEIGHT = 50;

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(BANNER_HEIGHT);
    }

    public int getHeight() {
        return height;
    }
}
