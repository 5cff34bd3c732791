/*
 * Carries the expense list under the "Expenses" key alongside the shared envelope fields. It
 * returns an empty immutable list when the key is absent or null.
 */
package com.torlevia.brandpos.expenses.data.model;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class GetExpensesResponse extends ApiEnvelope {
    @SerializedName("Expenses")
    private List<ExpenseDto> expenses;

    public List<ExpenseDto> getExpenses() {
        return expenses != null ? expenses : Collections.emptyList();
    }
}
