package com.torlevia.brandpos.expenses.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Expense item a new expense can be filed under. Its keys are camel-case like the
 * "expensesItems" list that carries it, unlike the capitalised keys of ExpenseDto.
 */
public class ExpenseItemOptionDto {
    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;

    /**
     * Returned raw, so it may be null; such an item cannot be saved.
     */
    public Long getId() { return id; }

    /**
     * The spinner label: the item name, or "" when it is missing.
     */
    @Override
    public String toString() { return name != null ? name : ""; }
}
