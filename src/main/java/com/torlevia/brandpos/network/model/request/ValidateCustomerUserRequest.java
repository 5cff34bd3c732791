/*
 * Wraps one search string as the JSON body {"searchValue": ...} of a customer user lookup.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class ValidateCustomerUserRequest {

    @SerializedName("searchValue")
    private final String searchValue;

    public ValidateCustomerUserRequest(String searchValue) {
        this.searchValue = searchValue;
    }
}
