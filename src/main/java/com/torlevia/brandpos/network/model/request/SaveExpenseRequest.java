/*
 * Builds the JSON body for saving an expense in one of two shapes: create fills item, description,
 * units and amount, while update fills id, comment and operation type code. Each factory leaves
 * the other shape's fields null.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class SaveExpenseRequest {

    @SerializedName("amount")
    private Double amount;

    @SerializedName("comment")
    private String comment;

    @SerializedName("description")
    private String description;

    @SerializedName("id")
    private Long id;

    @SerializedName("itemId")
    private Long itemId;

    @SerializedName("operationTypeCode")
    private String operationTypeCode;

    @SerializedName("units")
    private Long units;

    /**
     * Private, so callers must go through create or update and cannot mix fields from both shapes.
     */
    private SaveExpenseRequest() {
    }

    public static SaveExpenseRequest create(Long itemId, String description, Long units, Double amount) {
        SaveExpenseRequest request = new SaveExpenseRequest();
        request.itemId = itemId;
        request.description = description;
        request.units = units;
        request.amount = amount;
        return request;
    }

    /**
     * With Gson's default settings null fields are not written, so the body sent here carries only
     * id, comment and operationTypeCode.
     */
    public static SaveExpenseRequest update(Long id, String comment, String operationTypeCode) {
        SaveExpenseRequest request = new SaveExpenseRequest();
        request.id = id;
        request.comment = comment;
        request.operationTypeCode = operationTypeCode;
        return request;
    }
}
