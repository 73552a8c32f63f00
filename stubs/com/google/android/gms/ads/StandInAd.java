// Not part of the Google Mobile Ads SDK: what its stand-ins share in place of an ad service.
// An ad unit id of the form ca-app-pub-<digits>/<digits> loads; any other fails. Results, as the
// SDK's, come on the main looper. A fullscreen ad shows once.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class StandInAd {
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback callback;
    private boolean shown;

    /** Null when the unit id loads, else the error it fails with. */
    public static LoadAdError loadError(String adUnitId) {
        // Only the id's form decides here, while the SDK asks its ad server.
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+") ? null
                : new LoadAdError(1, "Invalid request: ad unit id '" + adUnitId + "'");
    }

    protected static <AdT> void load(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        final LoadAdError error = loadError(adUnitId);
        HANDLER.post(() -> {
            if (error == null) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad: showed, then what the user does during the show, then dismissed. */
    protected void show(Runnable duringShow) {
        final FullScreenContentCallback callback = this.callback;
        if (shown) {
            HANDLER.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown")));
            return;
        }
        shown = true;
        HANDLER.post(callback::onAdShowedFullScreenContent);
        HANDLER.post(duringShow);
        // Dismissal follows at once here, while the SDK dismisses when the user closes the ad.
        HANDLER.post(callback::onAdDismissedFullScreenContent);
    }
}
