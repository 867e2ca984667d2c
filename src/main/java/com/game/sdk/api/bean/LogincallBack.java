/*
 * Carries what a login reports: the username, a sign string and the login time as a long, and
 * GameActivity's loginSuccess prints all three.
 */
package com.game.sdk.api.bean;

public class LogincallBack {
    private long logintime;
    private String sign;
    private String username;

    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
