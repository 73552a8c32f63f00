// Stand-in for the Google Mobile Ads SDK's AdView: a banner that loads as StandInAd says. pause() holds
// a pending result back until resume(); destroy() drops it. A click on a loaded banner opens it, then
// closes it on the looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private Runnable pending;
    private boolean paused;
    private boolean destroyed;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (loaded) {
                adListener.onAdOpened();
                StandInAd.HANDLER.post(adListener::onAdClosed);
            }
        });
    }

    /**
     * This stub ignores the size, unlike the SDK, whose loadAd throws unless a size was set.
     */
    public void setAdSize(AdSize adSize) {}

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * This stub allows setting the id again, unlike the SDK's AdView, which throws when a unit id
     * is set twice.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return pending != null;
    }

    public void loadAd(AdRequest adRequest) {
        if (destroyed) {
            return;
        }
        final LoadAdError error = StandInAd.loadError(adUnitId);
        pending = () -> {
            pending = null;
            loaded = error == null;
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(error);
            }
        };
        if (!paused) {
            StandInAd.HANDLER.post(pending);
        }
    }

    public void pause() {
        paused = true;
        StandInAd.HANDLER.removeCallbacks(pending);
    }

    public void resume() {
        paused = false;
        if (pending != null) {
            StandInAd.HANDLER.post(pending);
        }
    }

    public void destroy() {
        destroyed = true;
        StandInAd.HANDLER.removeCallbacks(pending);
        pending = null;
    }
}
