/*
 * Declares a nested ActionCallBlack interface that has no methods.
 */
package com.game.sdk.dialog;

public class GameLoadingUtil {
    public interface ActionCallBlack {
    }
}
