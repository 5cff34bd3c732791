/*
 * Declares two Retrofit endpoints for prepaid users: a withdrawal, decoded as PrintableResponse,
 * and a user lookup, decoded as DataResponse. Both POST a JSON body and return an unexecuted Call.
 */
package com.torlevia.brandpos.network.service;

import com.torlevia.brandpos.network.model.request.GetPrepaidUserRequest;
import com.torlevia.brandpos.network.model.request.PrepaidWithdrawRequest;
import com.torlevia.brandpos.network.model.response.DataResponse;
import com.torlevia.brandpos.network.model.response.PrintableResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PrepaidApiService {
    @POST("services/epapi/api/dynamic/execute/Sport/CashboxPrepaidWithdraw")
    Call<PrintableResponse> prepaidWithdraw(@Body PrepaidWithdrawRequest request);

    @POST("services/epapi/User/GetPrepaidUser")
    Call<DataResponse> getPrepaidUser(@Body GetPrepaidUserRequest request);
}
