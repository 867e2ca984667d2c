/*
 * Carries a phone binding result, an int is_bind flag and the mobile number, both fixed at
 * construction.
 */
package com.game.sdk.api.event;

public class BindPhoneEvent {
    private int is_bind;
    private String mobile;

    public BindPhoneEvent(int is_bind, String mobile) {
        this.is_bind = is_bind;
        this.mobile = mobile;
    }

    public int getIs_bind() {
        return is_bind;
    }

    public String getMobile() {
        return mobile;
    }
}
