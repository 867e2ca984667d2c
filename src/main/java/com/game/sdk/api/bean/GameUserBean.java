/*
 * Holds a single username string, read and written through a getter and setter.
 */
package com.game.sdk.api.bean;

public class GameUserBean {
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
