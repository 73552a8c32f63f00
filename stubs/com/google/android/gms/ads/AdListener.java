// Stand-in for the Google Mobile Ads SDK's AdListener: a banner's events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError adError) {}

    public void onAdOpened() {}

    public void onAdClosed() {}
}
