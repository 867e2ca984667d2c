/*
 * Gathers what a password change needs, namely the mobile number, the verification code and the
 * new password, all held as given without checks.
 */
package com.game.sdk.api.bean;

public class UpdatePasswordBean {
    private String code;
    private String password;
    private String mobile;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
