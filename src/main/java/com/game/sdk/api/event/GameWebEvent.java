/*
 * Holds a boolean status set by its constructor and exposes no getter.
 */
package com.game.sdk.api.event;

public class GameWebEvent {
    private boolean status;

    public GameWebEvent(boolean status) {
        this.status = status;
    }
}
