/*
 * Holds one message string; UserInfoManager posts it on EventBus with each successful heartbeat
 * answer.
 */
package com.game.sdk.net.web.bean;

public class WebSocketMessageBean {
    private String msg;

    public WebSocketMessageBean() {
    }

    public WebSocketMessageBean(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
