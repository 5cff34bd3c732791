/*
 * Extends the shared ApiEnvelope with a data element, left as an untyped JsonElement so each
 * caller parses it for its own call.
 */
package com.torlevia.brandpos.network.model.response;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class DataResponse extends ApiEnvelope {

    @SerializedName("data")
    private JsonElement data;

    public JsonElement getData() {
        return data;
    }
}
