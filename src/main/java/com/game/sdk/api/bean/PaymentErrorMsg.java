/*
 * Describes a failed payment with a money string, a message and an int code; unlike
 * PaymentCallbackInfo, it keeps money as text.
 */
package com.game.sdk.api.bean;

public class PaymentErrorMsg {
    private String money;
    private String msg;
    private int code;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
