/*
 * Names an alt account in xh_username and marks it with the string is_default; ExampleRun sets
 * this to "1" before calling showLoginXhView.
 */
package com.game.sdk.api.bean;

public class LoginXhBean {
    private String xh_username;
    private String is_default;

    public String getXh_username() {
        return xh_username;
    }

    public void setXh_username(String xh_username) {
        this.xh_username = xh_username;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
