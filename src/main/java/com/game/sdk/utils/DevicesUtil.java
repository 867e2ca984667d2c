/*
 * Static helpers for device and app facts: network state, a click throttle, screen orientation,
 * whether given apps are installed, the manifest channel, the version code and a device
 * identifier. The only state kept is lastClickTime, which every isFastClick caller shares.
 */
package com.game.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DevicesUtil {
    /**
     * Throttle window for isFastClick, in milliseconds.
     */
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * -1 means no click has been accepted yet; elapsedRealtime is never negative, so this cannot
     * clash with a real time.
     */
    private static long lastClickTime = -1;

    // True when a network is connected (callers show "网络请求失败" on false).
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, this reports false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // True when the last accepted click is at least MIN_CLICK_INTERVAL back; the first call is accepted.
    public static boolean isFastClick() {
        // elapsedRealtime counts from boot and ignores wall-clock changes. For example, after a
        // click accepted at 5000 ms, a call at 5600 returns false and keeps 5000, while one at
        // 6000 returns true and stores 6000. Because the time is shared, a click on one button
        // blocks another button within the window.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime < 0 || now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        // Anything other than landscape, including an undefined orientation, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean checkAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares none. A numeric manifest value comes back as
            // its text, so 100 becomes "100". A missing channel gives "".
            Object channel = ai.metaData == null ? null : ai.metaData.get("GAME_CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Falls back to 0 if the app's own package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // The telephony device id when READ_PHONE_STATE is granted, else ANDROID_ID; never null.
    public static String getIMEI(Context context) {
        String id = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId may still throw SecurityException; that case is treated as no id.
                id = tm.getDeviceId();
            } catch (SecurityException e) {
                id = null;
            }
        }
        // A null or empty id falls back to ANDROID_ID, and a null from that gives "".
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    // The OAID that MiitHelper's callback stored.
    public static String getIdfa(Context context) {
        // The context is not used; the value comes only from PreferenceManager.
        return PreferenceManager.getInstance().getSdkDeviceOaid();
    }
}
