/*
 * Carries one purchase request: AppActivity fills it from the game's JSON through the setters and
 * hands it to the pay call, and it can be flattened into a Parcel and rebuilt from one. The Parcel
 * constructor and writeToParcel must keep the same field order, because a Parcel holds values by
 * position, not by name.
 */
package com.brinefen.sdk.imp.middle.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付信息。Parcelable so it can travel in a Bundle to the pay page.
 */
public class PayInfo implements Parcelable {
    /**
     * Kept as text, not as a number, so the amount passes on exactly as the game sent it; nothing
     * here checks its format.
     */
    private String amount;        // 金额（元）
    private String cpOrderId;     // 商户订单号
    private String productId;
    private String productName;
    private String roleId;
    private String roleName;
    /**
     * The only non-String field: it is read with readInt at the seventh position, and a level that
     * was never set stays 0.
     */
    private int roleLevel;
    private String serverId;
    private String serverName;
    private String extraParam;    // 透传参数

    public PayInfo() {
    }

    /**
     * Reads the ten values back in exactly the order writeToParcel wrote them. A new field must go
     * in at the same spot in both methods, or every later value is read into the wrong field.
     */
    protected PayInfo(Parcel in) {
        amount = in.readString();
        cpOrderId = in.readString();
        productId = in.readString();
        productName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        roleLevel = in.readInt();
        serverId = in.readString();
        serverName = in.readString();
        extraParam = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(cpOrderId);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeInt(roleLevel);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(extraParam);
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Parcelable needs this public static field named CREATOR; Parcel and Bundle use it to rebuild
     * single instances and arrays.
     */
    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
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

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }
}
