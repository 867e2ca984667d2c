package com.game.sdk.utils;

import android.content.Context;

/**
 * Wrapper around the handset makers' OAID SDK. That SDK is not part of this build, so no OAID
 * provider is ever found: getDeviceIds reports "not supported" and never calls OnIdsAvalid.
 */
public class MiitHelper {
    // The OAID SDK's code for "this handset maker is not supported".
    public static final int ERROR_NO_OAID_PROVIDER = 1008611;

    private final AppIdsUpdater appIdsUpdater;

    public MiitHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        // This runs at once and never reads context, so the result reaches the caller only through
        // the MaiySDKManager flag.
        MaiySDKManager.setIsSupportOaid(false, ERROR_NO_OAID_PROVIDER);
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }
}
