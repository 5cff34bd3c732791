/*
 * Extends ApiEnvelope with three strings returned after a lotto bet is placed: the bet number, the
 * lotto user bet id and its barcode. Each is null when absent from the reply.
 */
package com.torlevia.brandpos.network.model.response;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

public class PlaceLottoBetResponse extends ApiEnvelope {

    @SerializedName("number")
    private String number;

    @SerializedName("lottoUserBetId")
    private String lottoUserBetId;

    @SerializedName("barcode")
    private String barcode;

    public String getNumber() {
        return number;
    }

    public String getLottoUserBetId() {
        return lottoUserBetId;
    }

    public String getBarcode() {
        return barcode;
    }
}
