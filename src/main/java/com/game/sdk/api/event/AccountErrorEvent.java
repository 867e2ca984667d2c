/*
 * Carries an account error message that is fixed at construction and only read afterwards.
 */
package com.game.sdk.api.event;

public class AccountErrorEvent {
    private String msg;

    public AccountErrorEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
