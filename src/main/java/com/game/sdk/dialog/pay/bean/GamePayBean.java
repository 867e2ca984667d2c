/*
 * Serializable holder for one payment request. It carries the amount, the app, game, role, server
 * and order ids, the product name and description, and an attach string. Every field is a String
 * with a plain getter and setter and no checks. Because it is Serializable, it can travel as an
 * Intent or Bundle extra.
 */
package com.game.sdk.dialog.pay.bean;

import java.io.Serializable;

public class GamePayBean implements Serializable {
    /**
     * Amount is a String, so its unit and format are whatever the caller and server agree on;
     * nothing here parses or validates it.
     */
    private String amount;
    private String appId;
    private String attach;
    private String gameId;
    private String roleId;
    private String serverId;
    private String productName;
    private String productDesc;
    /**
     * Stays null until setOrderId is called.
     */
    private String orderId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
