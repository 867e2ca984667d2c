/*
 * Ensures that a GameSDK folder exists under the app's external files directory, or under internal
 * storage when external storage is unavailable. The instance is built lazily, so the folder is
 * chosen from the Context of the first call, and later Contexts are ignored.
 */
package com.game.sdk.utils.file;

import android.content.Context;

import java.io.File;

public class GameFileUtils {
    private static GameFileUtils instance;
    private final File sdkDir;

    private GameFileUtils(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        sdkDir = new File(base, "GameSDK");
        sdkDir.mkdirs();
    }

    // Creates the SDK's own folder once and keeps it.
    public static GameFileUtils newInstance(Context context) {
        if (instance == null) {
            instance = new GameFileUtils(context);
        }
        return instance;
    }
}
