/*
 * Callbacks for alt-account switches, account-switch flags and heartbeat message strings.
 */
package com.game.sdk.dialog.face;

import com.game.sdk.api.event.GameSwitchXHEvent;

public interface GameSDKListener {
    void onSwitchXhUser(GameSwitchXHEvent event);

    void onSwitchAccount(boolean event);

    void onWebSocketHeart(String msg);
}
