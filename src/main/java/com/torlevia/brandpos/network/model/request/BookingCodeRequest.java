/*
 * Standalone request body that wraps one booking code, with no terminal code, language or token
 * fields.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class BookingCodeRequest {

    @SerializedName("bookingCode")
    private final String bookingCode;

    public BookingCodeRequest(String bookingCode) {
        this.bookingCode = bookingCode;
    }
}
