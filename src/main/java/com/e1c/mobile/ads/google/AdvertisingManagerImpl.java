/*
 * Connects the Google Mobile Ads SDK to native code identified by nativeHandle and reports ad
 * state through the three static native callbacks. Static methods start the SDK and drive a banner
 * AdView that callers pass around as a plain View. Each instance holds one interstitial slot and
 * one rewarded slot. Each slot runs the same cycle: a request sets a loading flag, the load
 * callback stores the ad, and show either displays the stored ad or starts a load and marks the ad
 * to be shown once it arrives. The stored ad is cleared when it is dismissed or fails to show, so
 * every showing needs a fresh load.
 */
package com.e1c.mobile.ads.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Collections;
import java.util.List;

public class AdvertisingManagerImpl {

    /**
     * Shared by all instances and also required by checkServices. After initialize it is false
     * only when Play services were available but the application id metadata was missing, empty or
     * threw while being read.
     */
    public static boolean sdkReady;

    public final Activity activity;
	public final long nativeHandle;

    public InterstitialAd interstitialAd;
	public String fullscreenAdUnitId;
	public boolean showFullscreenWhenLoaded;
	public boolean fullscreenLoading;

	public RewardedAd rewardedAd;
	public RewardItem rewardItem;
	public String rewardedAdUnitId;
	public boolean rewardedLoading;
	public boolean showRewardedWhenLoaded;

	public native static void NativeOnAdViewStatusChanged(long nativeHandle, int status);
	public native static void NativeOnAdUnitChangedStatus(long nativeHandle, String adUnitId, int status);
	public native static void NativeOnAdUnitClosed(long nativeHandle, String adUnitId, int reward, String rewardType);

	@Keep
	public static boolean initialize(Activity activity) {
		// Set to true first because checkServices also tests this flag, so a call made after an
		// earlier failure can still pass the check.
		sdkReady = true;
		if (checkServices(activity)) {
            sdkReady = false;
			try {
				final ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(
						activity.getPackageName(), PackageManager.GET_META_DATA);
				// If the manifest has no meta-data, metaData is null and the exception is
				// swallowed below, so the method returns false.
				final String applicationId = applicationInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");

				if (applicationId != null && applicationId.length() > 0) {
                    MobileAds.initialize(activity);
                    sdkReady = true;
					return true;
				}
			} catch (Throwable ignore) {
			}
		}
        return false;
	}

	@Keep
	public AdvertisingManagerImpl(final Activity activity, final long nativeHandle) {
        this.activity = activity;
		this.nativeHandle = nativeHandle;
		fullscreenAdUnitId = "";
		rewardedAdUnitId = "";
        if (DeviceUtils.hasDeveloperAsset(activity)) {
            // Ads requests are marked as test traffic only when the app ships a "developer" asset.
            // The device id is the upper-case MD5 hex of the Android ID, or of a random
            // substitute.
            List<String> testDeviceIds = Collections.singletonList(DeviceUtils.md5Hex(DeviceUtils.getDeviceId(activity)).toUpperCase());
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    @Keep
    public static boolean checkServices(final Activity activity) {
        // Both the Play services check and the shared sdkReady flag must pass.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext()) == ConnectionResult.SUCCESS && sdkReady;
	}

	// -----------------------------------------------------------
	// BannerView methods.
	// -----------------------------------------------------------

    @Keep
	public static View createBannerView(final Activity activity) {
		final AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.SMART_BANNER);
		return adView;
	}

    @Keep
	public static void pauseBannerView(final View bannerView) {
		if (bannerView != null) {
			final AdView adView = (AdView) bannerView;
			adView.pause();
		}
	}

    @Keep
	public static void resumeBannerView(final View bannerView) {
		if (bannerView != null) {
			final AdView adView = (AdView) bannerView;
			adView.resume();
		}
	}

    @Keep
	public static void destroyBannerView(final View bannerView) {
		if (bannerView != null) {
			final AdView adView = (AdView) bannerView;
			adView.destroy();
		}
	}

    @Keep
	public static void setBannerAdId(final View bannerView, String adId, final boolean isTestMode) {
		if (bannerView != null) {
			final AdView adView = (AdView) bannerView;
			// A unit id is assigned only while no load is running and only if none is set yet, so
			// later calls with a different id have no effect.
			if (!adView.isLoading()) {
				String adUnitId = adView.getAdUnitId();
				if (adUnitId == null || adUnitId.isEmpty()) {
					// In test mode the fixed unit id replaces adId.
					adView.setAdUnitId(isTestMode ? "ca-app-pub-3940256099942544/6300978111" : adId);
				}
			}
		}
	}

    @Keep
	@SuppressLint("DefaultLocale")
	public static void requestNewBannerAd(final View bannerView, final Activity activity, final long nativeHandle) {
		if (bannerView != null) {
			final AdView adView = (AdView) bannerView;
			if (!adView.isLoading()) {
				// Each request replaces the previous listener. Native code receives 2 when the ad
				// loads, 3 when it opens, and 0 when it fails or closes.
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						NativeOnAdViewStatusChanged(nativeHandle, 2);
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError adError) {
						NativeOnAdViewStatusChanged(nativeHandle, 0);
					}

					@Override
					public void onAdClosed() {
						NativeOnAdViewStatusChanged(nativeHandle, 0);
					}

					@Override
					public void onAdOpened() {
						NativeOnAdViewStatusChanged(nativeHandle, 3);
					}

				});

				final AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	}

	// -----------------------------------------------------------
	// FullscreenBanner methods.
	// -----------------------------------------------------------

	@Keep
	public void setFullscreenBannerId(final String adId) {
		this.fullscreenAdUnitId = adId;
	}

	@Keep
	public void requestNewFullscreenBanner() {
		// A request made while a load is pending is ignored, so repeated show calls cannot start
		// duplicate loads.
		if (!fullscreenLoading) {
			AdRequest adRequest = new AdRequest.Builder().build();
			String adUnitId = this.fullscreenAdUnitId;
			// With the developer asset present, a fixed unit id is loaded. The status callbacks
			// still report the configured fullscreenAdUnitId.
			if (DeviceUtils.hasDeveloperAsset(activity)) {
				adUnitId = "ca-app-pub-3940256099942544/1033173712";
			}
			NativeOnAdUnitChangedStatus(nativeHandle, fullscreenAdUnitId, 1);
			fullscreenLoading = true;
			// Cleared before loading so that showFullscreenBanner cannot display the old ad while
			// a new one is pending.
			interstitialAd = null;
			InterstitialAd.load(activity, adUnitId, adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(@NonNull InterstitialAd ad) {
							interstitialAd = ad;
							fullscreenLoading = false;
							NativeOnAdUnitChangedStatus(nativeHandle, fullscreenAdUnitId, 2);
							// Completes a show call that arrived while this load was still
							// running.
							if (showFullscreenWhenLoaded) {
								showFullscreenBanner();
							}
						}

						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
							fullscreenLoading = false;
							NativeOnAdUnitChangedStatus(nativeHandle, fullscreenAdUnitId, 0);
							// A waiting show ends with a close event carrying zero reward, and the
							// pending flag is reset.
							if (showFullscreenWhenLoaded) {
								NativeOnAdUnitClosed(nativeHandle, fullscreenAdUnitId, 0, "");
								showFullscreenWhenLoaded = false;
							}
						}
					});
		}
	}

	@Keep
	public void showFullscreenBanner() {
		if (interstitialAd != null) {
			// Cleared before showing so that a later load does not show the ad again by itself.
			showFullscreenWhenLoaded = false;
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// The ad can be shown only once, so the reference is dropped and the next show
					// starts a new load.
					interstitialAd = null;
					NativeOnAdUnitChangedStatus(nativeHandle, fullscreenAdUnitId, 0);
					NativeOnAdUnitClosed(nativeHandle, fullscreenAdUnitId, 0, "");
				}

				@Override
				public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
					interstitialAd = null;
					NativeOnAdUnitChangedStatus(nativeHandle, fullscreenAdUnitId, 0);
					NativeOnAdUnitClosed(nativeHandle, fullscreenAdUnitId, 0, "");
				}

				@Override
				public void onAdShowedFullScreenContent() {
					NativeOnAdUnitChangedStatus(nativeHandle, fullscreenAdUnitId, 3);
				}

			});
			interstitialAd.show(activity);
		} else {
			// After the request returns, the flag is set only if a load is actually pending, so a
			// request that completes synchronously cannot leave a stale show request behind.
			requestNewFullscreenBanner();
			if (fullscreenLoading) {
				showFullscreenWhenLoaded = true;
			}
		}
	}

	// -----------------------------------------------------------
	// RewardedAd methods.
	// -----------------------------------------------------------

	@Keep
	public void setRewardedVideoId(final String adId) {
		this.rewardedAdUnitId = adId;
	}

	@Keep
	public void requestNewRewardedVideo() {
		// Same guard and cycle as the interstitial slot, applied to the rewarded fields.
		if (!rewardedLoading) {
			AdRequest adRequest = new AdRequest.Builder().build();
			String adUnitId = this.rewardedAdUnitId;
			// The fixed unit id is used while status callbacks still report rewardedAdUnitId.
			if (DeviceUtils.hasDeveloperAsset(activity)) {
				adUnitId = "ca-app-pub-3940256099942544/5224354917";
			}
			NativeOnAdUnitChangedStatus(nativeHandle, rewardedAdUnitId, 1);
			rewardedLoading = true;
			rewardedAd = null;
			RewardedAd.load(activity, adUnitId, adRequest,
					new RewardedAdLoadCallback() {
						@Override
						public void onAdLoaded(@NonNull RewardedAd ad) {
							rewardedAd = ad;
							rewardedLoading = false;
							NativeOnAdUnitChangedStatus(nativeHandle, rewardedAdUnitId, 2);
							// Shows the ad at once if showRewardedVideo was called during the
							// load.
							if (showRewardedWhenLoaded) {
								showRewardedVideo();
							}
						}

						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
							rewardedLoading = false;
							NativeOnAdUnitChangedStatus(nativeHandle, rewardedAdUnitId, 0);
							// A waiting show is closed with zero reward so that native code
							// receives a close event.
							if (showRewardedWhenLoaded) {
								NativeOnAdUnitClosed(nativeHandle, rewardedAdUnitId, 0, "");
								showRewardedWhenLoaded = false;
							}
						}
					});
		}
	}

	@Keep
	public void showRewardedVideo() {
		if (rewardedAd != null) {
			showRewardedWhenLoaded = false;
			rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					rewardedAd = null;
					NativeOnAdUnitChangedStatus(nativeHandle, rewardedAdUnitId, 0);
					// A reward is reported only if onUserEarnedReward ran before dismissal. It is
					// then cleared so the next showing starts with no reward.
					if (rewardItem != null) {
						NativeOnAdUnitClosed(nativeHandle, rewardedAdUnitId, rewardItem.getAmount(), rewardItem.getType());
						rewardItem = null;
					} else {
						NativeOnAdUnitClosed(nativeHandle, rewardedAdUnitId, 0, "");
					}
				}

				@Override
				public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
					rewardedAd = null;
					NativeOnAdUnitChangedStatus(nativeHandle, rewardedAdUnitId, 0);
					// A failed show never passes on a reward, even if one was stored.
					NativeOnAdUnitClosed(nativeHandle, rewardedAdUnitId, 0, "");
				}

				@Override
				public void onAdShowedFullScreenContent() {
					NativeOnAdUnitChangedStatus(nativeHandle, rewardedAdUnitId, 3);
				}

			});
			rewardedAd.show(activity, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(@NonNull RewardItem reward) {
					// Only stored here. It is forwarded to native code when the ad is dismissed.
					rewardItem = reward;
				}
			});
		} else {
			requestNewRewardedVideo();
			// Set only when a load is pending, so that the load callback then calls this method
			// again.
			if (rewardedLoading) {
				showRewardedWhenLoaded = true;
			}
		}
	}

}
