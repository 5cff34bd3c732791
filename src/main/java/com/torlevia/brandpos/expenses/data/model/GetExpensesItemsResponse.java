/*
 * Wraps the list of expense item options on top of the shared envelope fields. The getter swaps a
 * missing list for an empty immutable one, so callers can iterate or addAll without a null check.
 */
package com.torlevia.brandpos.expenses.data.model;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class GetExpensesItemsResponse extends ApiEnvelope {
    @SerializedName("expensesItems")
    private List<ExpenseItemOptionDto> expensesItems;

    public List<ExpenseItemOptionDto> getExpensesItems() {
        return expensesItems != null ? expensesItems : Collections.emptyList();
    }
}
