/*
 * Declares an empty class that carries no fields and no methods.
 */
package com.game.sdk.api.event;

public class UpdatePasswordEvent {
}
