/*
 * Request body that names a draw and a lottery type for a prize lookup. Both are boxed Longs, so
 * either can be null.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class GetLotteryPrizesRequest {

    @SerializedName("drawId")
    private final Long drawId;

    @SerializedName("lotteryTypeId")
    private final Long lotteryTypeId;

    public GetLotteryPrizesRequest(Long drawId, Long lotteryTypeId) {
        this.drawId = drawId;
        this.lotteryTypeId = lotteryTypeId;
    }
}
