/*
 * Reports a payment result as an int money amount plus a msg string, each with a getter and
 * setter.
 */
package com.game.sdk.api.bean;

public class PaymentCallbackInfo {
    private int money;
    private String msg;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
