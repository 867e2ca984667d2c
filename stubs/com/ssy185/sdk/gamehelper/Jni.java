// Stand-in for the game-speed engine's native bridge (com.ssy185.sdk.gamehelper), which isn't served for this build.
// setEE only records the flag.
package com.ssy185.sdk.gamehelper;

public class Jni {
    private static final Jni instance = new Jni();
    private boolean ee;

    public static Jni getInstance() {
        return instance;
    }

    public void setEE(boolean ee) {
        this.ee = ee;
    }
}
