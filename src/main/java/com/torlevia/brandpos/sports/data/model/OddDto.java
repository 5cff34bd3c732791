/*
 * One selectable odd within a bet type, parsed from short JSON keys, with helpers that decide
 * whether it can be bet on, which name to send and how to match it against a later update before
 * merging.
 */
package com.torlevia.brandpos.sports.data.model;

import com.google.gson.annotations.SerializedName;

public class OddDto {
    @SerializedName("id")
    private String id;

    @SerializedName("n")
    private String name;

    @SerializedName("l")
    private String line;

    @SerializedName("sc")
    private String shortcut;

    @SerializedName("s")
    private Integer status;

    @SerializedName("or")
    private Integer rowOrder;

    @SerializedName("oc")
    private Integer columnOrder;

    @SerializedName("p")
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLine() {
        return line;
    }

    public String getShortcut() {
        return shortcut;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getRowOrder() {
        return rowOrder;
    }

    public Integer getColumnOrder() {
        return columnOrder;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Needs both a null or 0 status and a positive price: a price of "1.85" with no status is
     * open, while a missing or unparsable price reads as 0 and is closed.
     */
    public boolean isOpen() {
        return (status == null || status == 0) && parsedPrice() > 0;
    }

    /**
     * An empty id is treated like a missing one, and name is used instead.
     */
    public String requestName() {
        return id != null && !id.isEmpty() ? id : name;
    }

    public double parsedPrice() {
        if (price == null) return 0;
        try {
            return Double.parseDouble(price);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Ids decide only when both sides have one; otherwise name and line must both match, with two
     * nulls counting as equal, so an odd with an id and one without are compared by name and line.
     */
    public boolean sameIdentity(OddDto other) {
        if (other == null) return false;
        if (id != null && other.id != null) return id.equals(other.id);
        return equal(name, other.name) && equal(line, other.line);
    }

    /**
     * id is overwritten too, so an odd first matched by name and line can gain an id sent later.
     */
    public void mergeFrom(OddDto update) {
        if (update.id != null) id = update.id;
        if (update.name != null) name = update.name;
        if (update.line != null) line = update.line;
        if (update.shortcut != null) shortcut = update.shortcut;
        if (update.status != null) status = update.status;
        if (update.rowOrder != null) rowOrder = update.rowOrder;
        if (update.columnOrder != null) columnOrder = update.columnOrder;
        if (update.price != null) price = update.price;
    }

    private static boolean equal(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
