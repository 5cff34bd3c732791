/*
 * Declares the Retrofit endpoints that save an expense and fetch the expenses and the expense
 * items. All three are POSTs, and the two reads still send an EmptyRequest body. Each method
 * returns an unexecuted Call.
 */
package com.torlevia.brandpos.network.service;

import com.torlevia.brandpos.expenses.data.model.GetExpensesItemsResponse;
import com.torlevia.brandpos.expenses.data.model.GetExpensesResponse;
import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.model.request.EmptyRequest;
import com.torlevia.brandpos.network.model.request.SaveExpenseRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExpenseApiService {
    @POST("services/epapi/Account/SaveExpense")
    Call<ApiEnvelope> saveExpense(@Body SaveExpenseRequest request);

    @POST("services/epapi/Account/GetExpenses")
    Call<GetExpensesResponse> getExpenses(@Body EmptyRequest request);

    @POST("services/epapi/Account/GetExpensesItems")
    Call<GetExpensesItemsResponse> getExpensesItems(@Body EmptyRequest request);
}
