/*
 * Holds one alt account name in xh_name through a getter and setter.
 */
package com.game.sdk.api.bean;

public class AddXhBean {
    private String xh_name;

    public String getXh_name() {
        return xh_name;
    }

    public void setXh_name(String xh_name) {
        this.xh_name = xh_name;
    }
}
