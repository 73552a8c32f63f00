/*
 * Helpers for the ad setup: checking for a bundled asset named "developer", getting a device
 * identifier, and hashing a string to lower-case MD5 hex.
 */
package com.e1c.mobile.ads.google;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceUtils {
    public static boolean hasDeveloperAsset(final Context context) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open("developer");
        } catch (Exception ignore) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // The stream is closed, but the reference stays non-null, so this is true exactly when the
        // asset could be opened.
        return stream != null;
    }
    
    public static String getDeviceId(final Activity activity) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is replaced by a random UUID written as 32 hex characters, a new value
        // on every call.
        if(deviceId == null){
            final StringBuilder builder = new StringBuilder();
            UUID applicationUUID = UUID.randomUUID();
            long hi = applicationUUID.getMostSignificantBits();
            long low = applicationUUID.getLeastSignificantBits();
            int i = 0;
            while(i < 8){
                // Each half is written lowest byte first. For example, a half ending in 0x1234
                // starts "3412".
                builder.append(String.format("%02x", hi & 0xff));
                hi >>= 8;
                i += 1;
            }
            i = 0;
            while(i < 8){
                builder.append(String.format("%02x", low & 0xff));
                low >>= 8;
                i += 1;
            }

            deviceId = builder.toString();
        }
        
        return deviceId;
    }
    
	public static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] digest = md.digest();
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xFF turns a signed byte such as -1 into 255, giving "ff". Single digits are
				// left-padded, so 10 becomes "0a".
				StringBuilder hx = new StringBuilder(Integer.toHexString(b & 0xFF));
				while (hx.length() < 2)
					hx.insert(0, "0");
				hex.append(hx);
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable. Callers then receive an empty string.
		return "";
	}
}
