/*
 * A mutable bag of order, role and user fields that is filled either through the eight-argument
 * constructor or through setters after the no-argument one. It is passed between screens as a
 * Serializable, so every field must stay serializable. Only isReward has a default; every other
 * field stays null, 0 or false until it is set. toString gives a log line of most fields.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * 充值信息: the game's order (product, role, server, cp order) and the user, with the platform and
 * purchase mode it runs in. Travels to the purchase activity and the web pages as a Serializable
 * extra.
 */
public class PurchaseInfo implements Serializable {

    /**
     * Fixed so that the serialized form written for an extra matches the class that reads it back;
     * changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 充值平台, which picks the store and the server request utils.
     */
    private PlatformInfo.Platform platform;
    /**
     * The store product id; OOAPManager copies it from the store's purchase rather than from the
     * game's order.
     */
    private String productId;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * 游戏订单号.
     */
    private String cpOrderId;
    private String cpProductId;
    private String remark;
    /**
     * userId, loginAccount, serverId and the role fields are the ones OOAPManager copies from the
     * found purchase for a redelivery.
     */
    private String userId;
    private String loginAccount;
    /**
     * 充值入口, e.g. "thirdPage" when the choice page sent the user to the store.
     */
    private String channelSource;
    /**
     * SDK订单号 generated on the device in async purchase mode.
     */
    private String transId;
    private String tagCurrency;
    private String tagMoney;
    private String productDesc;
    private String purchaseMode;
    /**
     * 0 until setPurchaseType is called; the values it takes are not checked here.
     */
    private int purchaseType;
    /**
     * Open-limited purchases get an OpenLimitedConfig from the purchase business.
     */
    private boolean openLimited;
    /**
     * "1" for a reward (such as the pre-register reward) rather than a paid order.
     */
    private String isReward = "0";

    /**
     * Used with the setters, as OOAPManager does through Kotlin property syntax. isReward keeps
     * "0" and every other field starts unset.
     */
    public PurchaseInfo() {
    }

    /**
     * The parameter order differs from the field order, and all eight are Strings, so a swapped
     * argument still compiles. For example, passing serverId where roleLevel belongs stores the
     * server id as the role level.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId,
            String productId, String cpOrderId, String remark, String isReward) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        // Whatever is passed replaces the "0" default, null included.
        this.isReward = isReward;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    /**
     * OOAPManager's `platform = found.platform` calls this setter.
     */
    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public String getTransId() {
        return transId;
    }

    /**
     * Holds the SDK's own order id only in async mode. Elsewhere it stays null unless it is set.
     */
    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public boolean isOpenLimited() {
        return openLimited;
    }

    public void setOpenLimited(boolean openLimited) {
        this.openLimited = openLimited;
    }

    /**
     * Returns the String field rather than a boolean, so callers compare it with "1"; a null
     * passed to the constructor comes back as null.
     */
    public String isReward() {
        return isReward;
    }

    @Override
    public String toString() {
        // Leaves out tagCurrency, tagMoney and productDesc, so a log line of this object shows
        // none of the price or description fields.
        return "PurchaseInfo{platform=" + platform + ", productId=" + productId + ", serverId=" + serverId
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", cpOrderId=" + cpOrderId + ", cpProductId=" + cpProductId + ", remark=" + remark
                + ", userId=" + userId + ", loginAccount=" + loginAccount + ", channelSource="
                + channelSource + ", transId=" + transId + ", purchaseMode=" + purchaseMode
                + ", purchaseType=" + purchaseType + ", openLimited=" + openLimited + ", isReward="
                + isReward + "}";
    }
}
