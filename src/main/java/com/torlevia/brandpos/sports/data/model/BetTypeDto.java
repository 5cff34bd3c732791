/*
 * Holds one bet type of an event, parsed by Gson from short JSON keys, with its odds, and folds
 * partial updates into itself so a cached copy can be patched in place.
 */
package com.torlevia.brandpos.sports.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class BetTypeDto {
    @SerializedName("id")
    private Long id;

    @SerializedName("n")
    private String name;

    @SerializedName("o")
    private Integer order;

    @SerializedName("s")
    private Integer status;

    @SerializedName("odds")
    private List<OddDto> odds;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getOrder() {
        return order;
    }

    public Integer getStatus() {
        return status;
    }

    public List<OddDto> getOdds() {
        return odds != null ? odds : Collections.emptyList();
    }

    /**
     * A status absent from the JSON stays null and counts as open, the same as 0; any other value
     * is closed.
     */
    public boolean isOpen() {
        return status == null || status == 0;
    }

    public void mergeFrom(BetTypeDto update) {
        if (update.name != null) name = update.name;
        if (update.order != null) order = update.order;
        if (update.status != null) status = update.status;
        // An update without odds leaves the list as is; with no list cached yet, the update's own
        // list is adopted.
        if (update.odds == null) return;
        if (odds == null) {
            odds = update.odds;
            return;
        }
        // Each odd is matched with OddDto.sameIdentity, then merged into the match or appended by
        // reference; two new odds with the same identity in one update end as one entry, since the
        // second matches the first once it has been appended.
        for (OddDto oddUpdate : update.odds) {
            OddDto existing = null;
            for (OddDto candidate : odds) {
                if (candidate.sameIdentity(oddUpdate)) {
                    existing = candidate;
                    break;
                }
            }
            if (existing == null) {
                odds.add(oddUpdate);
            } else {
                existing.mergeFrom(oddUpdate);
            }
        }
    }
}
