package com.torlevia.brandpos.lotto.data.model;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/** Response envelope of the lotto data request; the products are under {@code data}. */
public class GetLottoDataResponse extends ApiEnvelope {

    @SerializedName("data")
    private List<LottoTypeDto> data;

    public List<LottoTypeDto> getData() {
        // A missing or null data field yields an empty list, so callers can addAll without a null
        // check.
        return data != null ? data : Collections.emptyList();
    }
}
