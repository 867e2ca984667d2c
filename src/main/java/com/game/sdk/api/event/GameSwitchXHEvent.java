/*
 * Wraps the LoginXhBean of an alt account switch; GameActivity's onSwitchXhUser reads xh_username
 * through getmLoginXhBean.
 */
package com.game.sdk.api.event;

import com.game.sdk.api.bean.LoginXhBean;

public class GameSwitchXHEvent {
    private LoginXhBean mLoginXhBean;

    public GameSwitchXHEvent(LoginXhBean mLoginXhBean) {
        this.mLoginXhBean = mLoginXhBean;
    }

    public LoginXhBean getmLoginXhBean() {
        return mLoginXhBean;
    }
}
