/*
 * Receives the LogincallBack through loginSuccess; with a single method, a lambda or method
 * reference fits.
 */
package com.game.sdk.utils.callback;

import com.game.sdk.api.bean.LogincallBack;

public interface LoginInterFace {
    void loginSuccess(LogincallBack logincallBack);
}
