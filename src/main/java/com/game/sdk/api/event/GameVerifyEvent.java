/*
 * Carries a captcha page URL and an int fromType, both set once by the constructor and read
 * through getters.
 */
package com.game.sdk.api.event;

public class GameVerifyEvent {
    private String captchaUrl;
    private int fromType;

    public GameVerifyEvent(String captchaUrl, int fromType) {
        this.captchaUrl = captchaUrl;
        this.fromType = fromType;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public int getFromType() {
        return fromType;
    }
}
