/*
 * Holds an order read from JSON: a numeric id, request GUID, barcode and order number.
 */
package com.torlevia.brandpos.network.model.response;

import com.google.gson.annotations.SerializedName;

public class OrderDto {

    /**
     * Primitive, so a reply without id reads as 0.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("requestGuid")
    private String requestGuid;

    @SerializedName("barcode")
    private String barcode;

    @SerializedName("orderNumber")
    private String orderNumber;

    /**
     * Builds a partial order from its number alone; id stays 0 and requestGuid and barcode stay
     * null.
     */
    public static OrderDto fromNumber(String orderNumber) {
        OrderDto order = new OrderDto();
        order.orderNumber = orderNumber;
        return order;
    }

    public long getId() {
        return id;
    }

    public String getRequestGuid() {
        return requestGuid;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getOrderNumber() {
        return orderNumber;
    }
}
