/*
 * Request body that executes a cashout on an order, sending tax, net payout and naked payout as
 * doubles. It carries no terminal code, language or token, and it checks no relation between the
 * three amounts.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class ExecuteCashoutRequest {

    @SerializedName("orderId")
    private final long orderId;

    @SerializedName("tax")
    private final double tax;

    @SerializedName("netPayout")
    private final double netPayout;

    @SerializedName("nakedPayout")
    private final double nakedPayout;

    public ExecuteCashoutRequest(long orderId, double tax, double netPayout, double nakedPayout) {
        this.orderId = orderId;
        this.tax = tax;
        this.netPayout = netPayout;
        this.nakedPayout = nakedPayout;
    }
}
