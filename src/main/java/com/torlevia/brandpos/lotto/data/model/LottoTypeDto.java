package com.torlevia.brandpos.lotto.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * One lotto product (game) as returned by the lotto data request. Carries the
 * ordered {@link #linePrices} pricing table, the available {@link #draws}, and
 * the game shape ({@link #maxNumber}/{@link #selectNumbers} for the regular pool
 * and {@link #maxBonusNumber}/{@link #selectBonusNumbers} for the optional
 * bonus pool).
 */
public class LottoTypeDto {

    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    @SerializedName("maxNumber")
    private Integer maxNumber;

    @SerializedName("maxBonusNumber")
    private Integer maxBonusNumber;

    @SerializedName("selectNumbers")
    private Integer selectNumbers;

    @SerializedName("selectBonusNumbers")
    private Integer selectBonusNumbers;

    @SerializedName("betTypeId")
    private Long betTypeId;

    @SerializedName("currencyId")
    private Long currencyId;

    @SerializedName("currencyCode")
    private String currencyCode;

    @SerializedName("linePrices")
    private List<LinePriceDto> linePrices;

    @SerializedName("draws")
    private List<DrawDto> draws;

    public Long getId() { return id; }

    public String getName() { return name; }

    /**
     * Absent game-shape values read as 0. LottoSlip.pick then returns no numbers for a count of 0.
     */
    public int getMaxNumber() { return maxNumber != null ? maxNumber : 0; }

    public int getMaxBonusNumber() { return maxBonusNumber != null ? maxBonusNumber : 0; }

    public int getSelectNumbers() { return selectNumbers != null ? selectNumbers : 0; }

    public int getSelectBonusNumbers() {
        return selectBonusNumbers != null ? selectBonusNumbers : 0;
    }

    public Long getBetTypeId() { return betTypeId; }

    public static final long RAPIDOS_BET_TYPE_ID = 6L;

    /** True for the Rapidos game (betTypeId == RAPIDOS_BET_TYPE_ID). */
    public boolean isRapidos() {
        // A null betTypeId is never Rapidos; the check short-circuits before unboxing.
        return betTypeId != null && betTypeId == RAPIDOS_BET_TYPE_ID;
    }

    public List<LinePriceDto> getLinePrices() {
        return linePrices != null ? linePrices : Collections.emptyList();
    }

    public List<DrawDto> getDraws() {
        return draws != null ? draws : Collections.emptyList();
    }

    /**
     * The draw with the earliest open-until time that has not passed yet. When no
     * draw carries an open-until time, the first draw is returned; when all timed
     * draws have closed, null.
     */
    public DrawDto nextDraw() {
        // A draw whose open-until equals now still counts as open; earlier times are skipped.
        long now = System.currentTimeMillis();
        DrawDto best = null;
        long bestAt = Long.MAX_VALUE;
        boolean anyTimed = false;
        DrawDto firstUntimed = null;
        for (DrawDto draw : getDraws()) {
            Long open = draw.openUntilMillis();
            if (open == null) {
                if (firstUntimed == null) firstUntimed = draw;
                continue;
            }
            // Once any draw carries a time, untimed draws are never returned.
            anyTimed = true;
            if (open >= now && open < bestAt) {
                best = draw;
                bestAt = open;
            }
        }
        if (best != null) return best;
        // Example: times [past, none] give null, because a timed draw exists but all are closed.
        // Times [none, none] give the first draw.
        return anyTimed ? null : firstUntimed;
    }
}
