/*
 * Live state of an event as strings from the feed, with a helper that formats the score.
 */
package com.torlevia.brandpos.sports.data.model;

import com.google.gson.annotations.SerializedName;

public class LiveDto {
    @SerializedName("sm")
    private String state;

    @SerializedName("hs")
    private String homeScore;

    @SerializedName("as")
    private String awayScore;

    @SerializedName("p")
    private String period;

    @SerializedName("t")
    private String time;

    public String getHomeScore() {
        return homeScore;
    }

    public String getAwayScore() {
        return awayScore;
    }

    public String getTime() {
        return time;
    }

    public String getPeriod() {
        return period;
    }

    /**
     * Joins both scores as home-away, so "2" and "1" give "2-1"; if either score is missing the
     * result is an empty string, never null.
     */
    public String score() {
        return homeScore != null && awayScore != null ? homeScore + "-" + awayScore : "";
    }
}
