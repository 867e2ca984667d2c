/*
 * Holds a boolean status given to its constructor and offers no getter for it.
 */
package com.game.sdk.api.event;

public class GameSwitchEvent {
    private boolean status;

    public GameSwitchEvent(boolean status) {
        this.status = status;
    }
}
