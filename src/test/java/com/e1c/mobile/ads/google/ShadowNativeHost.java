// Stand-in for the native host platform's side of AdvertisingManagerImpl: its three native callbacks,
// which the host's C++ runtime implements. Each call is printed and recorded for the tests, which clear the record.
package com.e1c.mobile.ads.google;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdvertisingManagerImpl.class)
public class ShadowNativeHost {
    /**
     * Static and shared by every test in the run; entries arrive in looper order, which expect()
     * compares as it is.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Only the call text is recorded, so assertions never depend on the handle that the manager
     * passes.
     */
    private static void record(long nativeHandle, String call) {
        System.out.println("host " + nativeHandle + " <- " + call);
        calls.add(call);
    }

    @Implementation
    protected static void NativeOnAdViewStatusChanged(long nativeHandle, int status) {
        record(nativeHandle, "view " + status);
    }

    @Implementation
    protected static void NativeOnAdUnitChangedStatus(long nativeHandle, String adUnitId, int status) {
        record(nativeHandle, "status " + adUnitId + " " + status);
    }

    /**
     * An empty rewardType leaves a trailing space, as in "closed bad 0 ", while a null one would
     * print null.
     */
    @Implementation
    protected static void NativeOnAdUnitClosed(long nativeHandle, String adUnitId, int reward, String rewardType) {
        record(nativeHandle, "closed " + adUnitId + " " + reward + " " + rewardType);
    }
}
