// Stand-in for the game-speed engine's init callback (com.ssy185.sdk.gamehelper), which isn't served for this build.
package com.ssy185.sdk.gamehelper;

public interface InitCallback {
    void onSuccess();

    void onFailed();
}
