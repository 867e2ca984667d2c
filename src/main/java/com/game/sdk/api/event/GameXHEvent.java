/*
 * Wraps the LoginXhBean given at construction and returns that same object from getmLoginXhBean.
 */
package com.game.sdk.api.event;

import com.game.sdk.api.bean.LoginXhBean;

public class GameXHEvent {
    private LoginXhBean mLoginXhBean;

    public GameXHEvent(LoginXhBean mLoginXhBean) {
        this.mLoginXhBean = mLoginXhBean;
    }

    public LoginXhBean getmLoginXhBean() {
        return mLoginXhBean;
    }
}
