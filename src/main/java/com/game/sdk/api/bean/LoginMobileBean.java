/*
 * Pairs a username with a code for a mobile login, as two strings set and read without checks.
 */
package com.game.sdk.api.bean;

public class LoginMobileBean {
    private String username;
    private String code;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
