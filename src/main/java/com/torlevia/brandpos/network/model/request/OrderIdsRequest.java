/*
 * Standalone request body that sends a list of order ids as a JSON array, without a terminal code
 * or token.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderIdsRequest {

    @SerializedName("orderIds")
    private final List<Long> orderIds;

    public OrderIdsRequest(List<Long> orderIds) {
        this.orderIds = orderIds;
    }
}
