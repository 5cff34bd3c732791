/*
 * Holds one expense record mapped by Gson from capitalized JSON keys. Its getters turn a missing
 * field into an empty string or zero, so code that formats rows gets no null from any getter
 * except getId.
 */
package com.torlevia.brandpos.expenses.data.model;

import com.google.gson.annotations.SerializedName;

public class ExpenseDto {
    @SerializedName("Id")
    private Long id;
    @SerializedName("CategoryName")
    private String categoryName;
    @SerializedName("ItemName")
    private String itemName;
    @SerializedName("Description")
    private String description;
    @SerializedName("Units")
    private Integer units;
    @SerializedName("Amount")
    private Double amount;
    @SerializedName("StatusName")
    private String statusName;
    @SerializedName("CreatedDateTime")
    private String createdDateTime;

    /**
     * Unlike every other getter, this one returns null when the JSON had no Id.
     */
    public Long getId() { return id; }

    public String getCategoryName() { return categoryName != null ? categoryName : ""; }

    public String getItemName() { return itemName != null ? itemName : ""; }

    public String getDescription() { return description != null ? description : ""; }

    public int getUnits() { return units != null ? units : 0; }

    public double getAmount() { return amount != null ? amount : 0; }

    public String getStatusName() { return statusName != null ? statusName : ""; }

    public String getCreatedDateTime() { return createdDateTime != null ? createdDateTime : ""; }
}
