/*
 * Request body with a user id and a bet id as primitive ints, so both are always present in the
 * JSON.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class GetLotteryUserOrderRequest {

    @SerializedName("userId")
    private final int userId;

    @SerializedName("betId")
    private final int betId;

    public GetLotteryUserOrderRequest(int userId, int betId) {
        this.userId = userId;
        this.betId = betId;
    }
}
