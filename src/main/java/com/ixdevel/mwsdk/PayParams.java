/*
 * Carries one purchase from the game to the pay flow as a mutable bean with no checks: each value
 * goes in through its setter and comes back out unchanged. The int fields start at 0 and the
 * String fields at null until they are set. orderID is changed on this same object, so any code
 * still holding the instance reads the server order number from then on.
 */
package com.ixdevel.mwsdk;

/**
 * 支付参数. The price is in fen (cents); PayOrderRequest replaces orderID with the server order
 * number once the order exists.
 */
public class PayParams {

    private String orderID;
    /**
     * The value is an int count of fen, so 6 yuan is 600. Nothing in this class rejects a zero or
     * negative price.
     */
    private int price;
    private int buyNum;
    private String productId;
    private String productName;
    private String productDesc;
    private String extension;
    private int ratio;
    private int balance;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String payNotifyUrl;
    private String vip;
    private String submitTime;
    /**
     * 1: the server checks the amount, 0: it does not.
     */
    private int isCheckAmount;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public int getIsCheckAmount() {
        return isCheckAmount;
    }

    /**
     * If this setter is never called the field stays 0, so the amount check is off unless a caller
     * sets 1.
     */
    public void setIsCheckAmount(int isCheckAmount) {
        this.isCheckAmount = isCheckAmount;
    }

    @Override
    public String toString() {
        // Only the order, amount, product, server, role id and check flag are printed.
        // productDesc, extension, ratio, balance, the role's name and level, the notify URL, vip
        // and submitTime never appear in these log lines.
        return "PayParams{orderID=" + orderID + ", price=" + price + ", buyNum=" + buyNum
                + ", productId=" + productId + ", productName=" + productName + ", serverId=" + serverId
                + ", roleId=" + roleId + ", isCheckAmount=" + isCheckAmount + "}";
    }
}
