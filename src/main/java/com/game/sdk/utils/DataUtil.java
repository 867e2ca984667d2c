package com.game.sdk.utils;

import android.content.Context;

/**
 * Only the keys written here are reset; every other stored preference is left as it is.
 */
public class DataUtil {
    // Ends the logged-in state; the account name and password stay for the next login.
    public static void clearData(Context context) {
        PreferenceManager pm = PreferenceManager.getInstance();
        pm.setGameLoginStatus(false);
        pm.setAccessToken("");
        pm.setXHUserName("");
        pm.setGameAppSign("");
        pm.setGameLoginTime(0L);
    }
}
