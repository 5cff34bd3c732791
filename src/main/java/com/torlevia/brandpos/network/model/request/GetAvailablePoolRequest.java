/*
 * Request body for a pool query that lists status codes, a take count and bet type ids. The lists
 * are stored by reference and sent as JSON arrays.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAvailablePoolRequest {

    @SerializedName("status")
    private final List<Integer> status;

    @SerializedName("take")
    private final int take;

    @SerializedName("betTypeIds")
    private final List<String> betTypeIds;

    public GetAvailablePoolRequest(List<Integer> status, int take, List<String> betTypeIds) {
        this.status = status;
        this.take = take;
        this.betTypeIds = betTypeIds;
    }
}
