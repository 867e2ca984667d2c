// Stand-in for the game-speed engine (com.ssy185.sdk.gamehelper), which isn't served for this build.
// It reports the start for the members the SDK calls, and does no speeding.
package com.ssy185.sdk.gamehelper;

import android.app.Activity;
import android.text.TextUtils;

public class GameHelper {
    private static final GameHelper instance = new GameHelper();

    public static GameHelper getInstance() {
        return instance;
    }

    // "Starts" when real credentials are given, not the placeholders.
    public void init(Activity activity, String appId, String appKey, boolean debug, String channel, InitCallback callback) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
                || "YOUR_APP_ID".equals(appId) || "YOUR_APP_KEY".equals(appKey)) {
            callback.onFailed();
            return;
        }
        callback.onSuccess();
    }
}
