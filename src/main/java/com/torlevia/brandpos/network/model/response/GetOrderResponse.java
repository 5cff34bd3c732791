/*
 * Adds the order object to ApiEnvelope; Gson maps it into an OrderDto, which is null when absent.
 */
package com.torlevia.brandpos.network.model.response;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

public class GetOrderResponse extends ApiEnvelope {

    @SerializedName("order")
    private OrderDto order;

    public OrderDto getOrder() {
        return order;
    }
}
