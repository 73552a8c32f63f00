/*
 * Robolectric tests that run AdvertisingManagerImpl's static banner calls and its fullscreen and
 * rewarded instance calls against the stub ad classes. ShadowNativeHost turns each native callback
 * into a string such as "status bad 1". The stubs post loads, shows and dismissals to the main
 * looper, so expect() drains the looper first and then compares the recorded strings, in order.
 * The sdkReady flag, the call list and MobileAds' request configuration are static and outlive a
 * test, so setUp resets all three before it builds a fresh manager.
 */
package com.e1c.mobile.ads.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeHost.class)
public class AdvertisingManagerImplTest {
    /**
     * GOOD and GOOD_2 match the stubs' ca-app-pub-digits/digits form and load, while BAD fails;
     * GOOD_2 is used only to check whether a second id replaces the first.
     */
    private static final String GOOD = "ca-app-pub-1/2";
    private static final String GOOD_2 = "ca-app-pub-1/3";
    private static final String BAD = "bad";

    private Activity activity;
    private AdvertisingManagerImpl manager;

    @Before
    public void setUp() {
        final PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stub GoogleApiAvailability reports services only while this package is installed;
        // one test removes it to see initialize fail.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        // The flag is static and would carry over from an earlier test;
        // initializeMakesServicesReady needs checkServices to start false.
        AdvertisingManagerImpl.sdkReady = false;
        ShadowNativeHost.calls.clear();
        // Drops test device ids that an earlier developer-mode run registered, so the isEmpty
        // check holds in any test order.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        manager = new AdvertisingManagerImpl(activity, 7);
    }

    /**
     * Runs every posted callback, then requires exactly these calls in this order and clears them;
     * with no arguments it asserts that nothing was called.
     */
    private static void expect(String... calls) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(calls), ShadowNativeHost.calls);
        ShadowNativeHost.calls.clear();
    }

    @Test
    public void initializeMakesServicesReady() {
        // Play services are installed, yet checkServices stays false until initialize has
        // succeeded.
        assertFalse(AdvertisingManagerImpl.checkServices(activity));
        assertTrue(AdvertisingManagerImpl.initialize(activity));
        assertTrue(AdvertisingManagerImpl.checkServices(activity));
    }

    @Test
    public void initializeFailsWithoutApplicationIdOrPlayServices() throws Exception {
        // The app's own meta-data Bundle, edited in place to vary the application id that
        // initialize sees.
        final Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // An empty id fails and leaves services unready, and so does the missing id below.
        metaData.putString("com.google.android.gms.ads.APPLICATION_ID", "");
        assertFalse(AdvertisingManagerImpl.initialize(activity));
        assertFalse(AdvertisingManagerImpl.checkServices(activity));
        metaData.remove("com.google.android.gms.ads.APPLICATION_ID");
        assertFalse(AdvertisingManagerImpl.initialize(activity));

        // A well-formed id still fails once Play services are removed.
        metaData.putString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-1~2");
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        assertFalse(AdvertisingManagerImpl.initialize(activity));
        assertFalse(AdvertisingManagerImpl.checkServices(activity));
    }

    @Test
    public void developerModeRegistersDeviceAndLoadsTestUnits() throws Exception {
        // Before developer mode, BAD fails with status 1 then 0, and no test device is registered.
        manager.setFullscreenBannerId(BAD);
        manager.requestNewFullscreenBanner();
        expect("status bad 1", "status bad 0");
        assertTrue(MobileAds.getRequestConfiguration().getTestDeviceIds().isEmpty());

        // A zip that holds assets/developer, added as an asset path, makes an asset named
        // developer visible.
        final File assets = File.createTempFile("developer", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets))) {
            zip.putNextEntry(new ZipEntry("assets/developer"));
        }
        activity.getAssets().addAssetPath(assets.getPath());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // The manager is rebuilt because registration shows right after construction; ANDROID_ID
        // is set before that, and exactly one test device id is expected.
        manager = new AdvertisingManagerImpl(activity, 7);
        assertEquals(Collections.singletonList("900150983CD24FB0D6963F7D28E17F72"),
                MobileAds.getRequestConfiguration().getTestDeviceIds());

        // BAD always fails in the stubs, yet both units now reach status 2 as GOOD does, so
        // another unit id must be loaded in developer mode.
        manager.setFullscreenBannerId(BAD);
        manager.requestNewFullscreenBanner();
        manager.setRewardedVideoId(BAD);
        manager.requestNewRewardedVideo();
        expect("status bad 1", "status bad 1", "status bad 2", "status bad 2");
    }

    @Test
    public void deviceIdFallsBackToRandomHex() {
        // No ANDROID_ID is put in this test, and the id is expected as 32 lowercase hex digits.
        final String deviceId = DeviceUtils.getDeviceId(activity);
        assertTrue(deviceId, deviceId.matches("[0-9a-f]{32}"));
    }

    @Test
    public void bannerLoadsOpensAndCloses() {
        final View banner = AdvertisingManagerImpl.createBannerView(activity);
        AdvertisingManagerImpl.setBannerAdId(banner, GOOD, false);
        // Two requests are made before the looper runs, yet only one view 2 is expected, so the
        // second request adds no load.
        AdvertisingManagerImpl.requestNewBannerAd(banner, activity, 7);
        AdvertisingManagerImpl.requestNewBannerAd(banner, activity, 7);
        expect("view 2");
        // The stub opens a loaded banner on click and posts its close, which gives view 3 and then
        // view 0.
        banner.performClick();
        expect("view 3", "view 0");
    }

    @Test
    public void bannerIdIsSetOnceWhileIdle() {
        final View banner = AdvertisingManagerImpl.createBannerView(activity);
        AdvertisingManagerImpl.requestNewBannerAd(banner, activity, 7);
        // This is set while the failing null-id load is still pending, so the id is not taken and
        // stays null.
        AdvertisingManagerImpl.setBannerAdId(banner, GOOD, false);
        expect("view 0");
        assertEquals(null, ((AdView) banner).getAdUnitId());

        // With true, the unit id becomes the fixed id asserted below rather than GOOD, and the
        // later GOOD_2 does not replace it.
        AdvertisingManagerImpl.setBannerAdId(banner, GOOD, true);
        AdvertisingManagerImpl.setBannerAdId(banner, GOOD_2, false);
        assertEquals("ca-app-pub-3940256099942544/6300978111", ((AdView) banner).getAdUnitId());
    }

    @Test
    public void bannerPauseHoldsResultUntilResumeAndDestroyDropsIt() {
        final View banner = AdvertisingManagerImpl.createBannerView(activity);
        AdvertisingManagerImpl.setBannerAdId(banner, GOOD, false);
        AdvertisingManagerImpl.requestNewBannerAd(banner, activity, 7);
        // Pausing before the looper runs takes the pending result off the queue; resume posts it
        // again.
        AdvertisingManagerImpl.pauseBannerView(banner);
        expect();
        AdvertisingManagerImpl.resumeBannerView(banner);
        expect("view 2");
        // Destroy drops the new pending load, so no view callback follows.
        AdvertisingManagerImpl.requestNewBannerAd(banner, activity, 7);
        AdvertisingManagerImpl.destroyBannerView(banner);
        expect();

        // With a null banner, every call must return without throwing and report nothing.
        AdvertisingManagerImpl.setBannerAdId(null, GOOD, false);
        AdvertisingManagerImpl.requestNewBannerAd(null, activity, 7);
        AdvertisingManagerImpl.pauseBannerView(null);
        AdvertisingManagerImpl.resumeBannerView(null);
        AdvertisingManagerImpl.destroyBannerView(null);
        expect();
    }

    @Test
    public void fullscreenBannerShownWhileLoadingShowsWhenLoaded() {
        manager.setFullscreenBannerId(GOOD);
        manager.requestNewFullscreenBanner();
        // The show is called before the load finishes, and it waits for the load: 1, 2, 3, 0, then
        // a close with reward 0 and an empty type, hence the trailing space.
        manager.showFullscreenBanner();
        expect("status " + GOOD + " 1", "status " + GOOD + " 2", "status " + GOOD + " 3",
                "status " + GOOD + " 0", "closed " + GOOD + " 0 ");
    }

    @Test
    public void rewardedVideoReportsRewardOnDismissal() {
        manager.setRewardedVideoId(GOOD);
        manager.requestNewRewardedVideo();
        manager.showRewardedVideo();
        // The stub's 10 coins arrive during the show and are reported in the close.
        expect("status " + GOOD + " 1", "status " + GOOD + " 2", "status " + GOOD + " 3",
                "status " + GOOD + " 0", "closed " + GOOD + " 10 coins");
    }

    @Test
    public void loadFailingWhileShowWaitsReportsClosed() {
        manager.setFullscreenBannerId(BAD);
        // With no request made, a load starts and fails, and the waiting show is reported as
        // closed with no reward.
        manager.showFullscreenBanner();
        expect("status bad 1", "status bad 0", "closed bad 0 ");
        manager.setRewardedVideoId(BAD);
        manager.showRewardedVideo();
        expect("status bad 1", "status bad 0", "closed bad 0 ");
    }

    @Test
    public void failedShowReportsClosed() {
        manager.setFullscreenBannerId(GOOD);
        manager.requestNewFullscreenBanner();
        expect("status " + GOOD + " 1", "status " + GOOD + " 2");
        // The first show runs fully; the second gets the stub's already-shown failure, which is
        // reported as status 0 and a close.
        manager.showFullscreenBanner();
        manager.showFullscreenBanner();
        expect("status " + GOOD + " 3", "status " + GOOD + " 0", "closed " + GOOD + " 0 ",
                "status " + GOOD + " 0", "closed " + GOOD + " 0 ");

        manager.setRewardedVideoId(GOOD);
        manager.requestNewRewardedVideo();
        expect("status " + GOOD + " 1", "status " + GOOD + " 2");
        // The failed second show reports reward 0 and an empty type even though the first one paid
        // 10 coins.
        manager.showRewardedVideo();
        manager.showRewardedVideo();
        expect("status " + GOOD + " 3", "status " + GOOD + " 0", "closed " + GOOD + " 10 coins",
                "status " + GOOD + " 0", "closed " + GOOD + " 0 ");
    }
}
