/*
 * Gson-mapped envelope for the fast-games list. getData returns an empty list instead of null when
 * the data field is absent or null.
 */
package com.torlevia.brandpos.instantwin.data.model;

import androidx.annotation.NonNull;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class GetRetailFastGamesResponse extends ApiEnvelope {
    @SerializedName("data")
    private List<FastGameDto> data;

    @NonNull
    public List<FastGameDto> getData() {
        return data != null ? data : Collections.emptyList();
    }
}
