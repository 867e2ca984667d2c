/*
 * Writes every message to Android's log under the single tag GameSDK, at error level for e and
 * debug level for d; d puts its own tag at the front of the message text.
 */
package com.game.sdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "GameSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }
}
