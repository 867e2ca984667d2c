/*
 * Carries a username, its token and an alt account name as three plain strings.
 */
package com.game.sdk.api.bean;

public class AppLoginBean {
    private String username;
    private String token;
    private String xh_username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getXh_username() {
        return xh_username;
    }

    public void setXh_username(String xh_username) {
        this.xh_username = xh_username;
    }
}
