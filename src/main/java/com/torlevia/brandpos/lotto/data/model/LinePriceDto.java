package com.torlevia.brandpos.lotto.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One pricing rule: {@code pricePerLine} applies when the number of purchased
 * lines falls within {@code [startLineCount, endLineCount]}.
 */
public class LinePriceDto {

    /**
     * Boxed so an absent bound stays null. LottoSlip reads a null start as 1, a null end as
     * unbounded, and skips tiers with a null price.
     */
    @SerializedName("startLineCount")
    private Integer startLineCount;

    @SerializedName("endLineCount")
    private Integer endLineCount;

    @SerializedName("pricePerLine")
    private Double pricePerLine;

    public Integer getStartLineCount() { return startLineCount; }

    public Integer getEndLineCount() { return endLineCount; }

    public Double getPricePerLine() { return pricePerLine; }
}
