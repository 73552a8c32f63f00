// Not a test: an example that plays the native host platform. It starts the Activity on a device with
// Play services, calls the module's entry points in the host's order and prints every callback.
// Run: mvn -q test -Dtest=HostExample [-Dbanner=ID] [-Dinterstitial=ID] [-Drewarded=ID]
package com.e1c.mobile.ads.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeHost.class)
public class HostExample {
    /**
     * Drains the main looper before printing the marker, so each callback's host line appears
     * above the step that caused it.
     */
    private static void step(String what) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- " + what);
    }

    @Test
    public void run() {
        final PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).installPackage(playServices);

        // Called before checkServices, which the tests show stays false until initialize succeeds.
        System.out.println("initialize: " + AdvertisingManagerImpl.initialize(activity));
        System.out.println("checkServices: " + AdvertisingManagerImpl.checkServices(activity));
        final AdvertisingManagerImpl manager = new AdvertisingManagerImpl(activity, 1);

        final View banner = AdvertisingManagerImpl.createBannerView(activity);
        // A -Dbanner id outside the stubs' ca-app-pub-digits/digits form takes the failure path
        // instead.
        AdvertisingManagerImpl.setBannerAdId(banner, System.getProperty("banner", "ca-app-pub-3940256099942544/6300978111"), false);
        AdvertisingManagerImpl.requestNewBannerAd(banner, activity, 1);
        step("banner requested");
        // The click opens the banner only because the step above let its load finish; a failed
        // load leaves it unopened.
        banner.performClick();
        step("banner clicked");
        AdvertisingManagerImpl.pauseBannerView(banner);
        AdvertisingManagerImpl.resumeBannerView(banner);
        // The load has already been delivered, so nothing is pending and these three calls add no
        // callback.
        AdvertisingManagerImpl.destroyBannerView(banner);
        step("banner paused, resumed, destroyed");

        manager.setFullscreenBannerId(System.getProperty("interstitial", "ca-app-pub-3940256099942544/1033173712"));
        // Shown with no request made; the tests expect the manager to load first and show once
        // loaded.
        manager.showFullscreenBanner();
        step("interstitial shown before it loaded");

        manager.setRewardedVideoId(System.getProperty("rewarded", "ca-app-pub-3940256099942544/5224354917"));
        manager.requestNewRewardedVideo();
        step("rewarded video requested");
        // The reward callback runs between the show's start and its dismissal.
        manager.showRewardedVideo();
        step("rewarded video shown");
    }
}
