/*
 * Plain holder for one purchase order's identifiers. The constructor fills orderId, sku, payType
 * and cpOrderId, while googleOrderId stays null until setGoogleOrderId is called.
 */
package com.brinefen.sdk.imp.middle.data;

public class Order {
    private String googleOrderId;

    private String orderId;

    private String sku;

    private String payType;

    private String cpOrderId;

    public Order(String orderId, String sku, String payType, String cpOrderId) {
        this.orderId = orderId;
        this.sku = sku;
        this.payType = payType;
        this.cpOrderId = cpOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public String getGoogleOrderId() {
        return this.googleOrderId;
    }

    /**
     * Despite its name, this writes cpOrderId, replacing the value given to the constructor, and
     * getCpOrderId then returns the new value; there is no separate product id field.
     */
    public void setProductId(String productId) {

        cpOrderId = productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

}
