package com.torlevia.brandpos.lotto.data.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One draw of a lotto game: its id, display date, jackpot and the time
 * betting on it closes ({@code openUntil}, ISO-8601 UTC such as
 * "2024-05-01T18:00:00Z").
 */
public class DrawDto {

    @SerializedName("id")
    private Long id;

    /** Shown as sent; the app does not parse it. */
    @SerializedName("drawDate")
    private String drawDate;

    @SerializedName("jackpot")
    private Long jackpot;

    @SerializedName("openUntil")
    private String openUntil;

    public Long getId() { return id; }

    public String getDrawDate() { return drawDate; }

    public Long getJackpot() { return jackpot; }

    /**
     * Epoch milliseconds of openUntil; null when it is absent or not in the
     * "yyyy-MM-dd'T'HH:mm:ss'Z'" form, so the draw counts as untimed.
     */
    public Long openUntilMillis() {
        if (openUntil == null) return null;
        // A new formatter per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(openUntil).getTime();
        } catch (ParseException ignored) {
            return null;
        }
    }
}
