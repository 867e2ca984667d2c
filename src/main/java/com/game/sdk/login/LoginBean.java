/*
 * Phone number and request type for getSmsCode; mobile is a long, so it is sent without leading
 * zeros.
 */
package com.game.sdk.login;

public class LoginBean {
    private long mobile;
    private String type;

    public long getMobile() {
        return mobile;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
