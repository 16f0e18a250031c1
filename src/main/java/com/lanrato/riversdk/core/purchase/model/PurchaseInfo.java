/*
 * Immutable, serializable description of one purchase request: the product, the game's order id
 * and remark, and the role and server it is for. Because it is Serializable, it can travel as an
 * Intent extra, as PurchaseManager does when it opens the purchase screen. Every field is set once
 * in the constructor, and a null passed in is kept as null.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * What the game asks to buy, and for which role on which server.
 */
public class PurchaseInfo implements Serializable {

    /**
     * A fixed version number keeps serialized instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;
    /**
     * The one product that the billing steps look up and buy.
     */
    private final String productId;
    private final String cpOrderId;
    private final String remark;

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String toString() {
        // Prints every field; startPurchase logs the request through this.
        return "PurchaseInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", productId=" + productId + ", cpOrderId=" + cpOrderId
                + ", remark=" + remark + "}";
    }
}
