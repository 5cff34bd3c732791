/*
 * Request body for lottery data in a currency. It is made only by two factories, because the
 * constructor is private.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class GetLottoDataRequest {

    @SerializedName("currencyCode")
    private final String currencyCode;

    @SerializedName("drawCount")
    private final Integer drawCount;

    @SerializedName("lotteryTypeId")
    private final Long lotteryTypeId;

    /**
     * A list refresh asks for a draw count of 10 and leaves lotteryTypeId null.
     */
    public static GetLottoDataRequest listRefresh(String currencyCode) {
        return new GetLottoDataRequest(currencyCode, 10, null);
    }

    /**
     * Looks up a single lottery by type id; drawCount stays null, so this mode sends no count.
     */
    public static GetLottoDataRequest byId(String currencyCode, Long lotteryTypeId) {
        return new GetLottoDataRequest(currencyCode, null, lotteryTypeId);
    }

    private GetLottoDataRequest(String currencyCode, Integer drawCount, Long lotteryTypeId) {
        this.currencyCode = currencyCode;
        this.drawCount = drawCount;
        this.lotteryTypeId = lotteryTypeId;
    }
}
