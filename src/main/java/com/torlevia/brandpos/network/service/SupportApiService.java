/*
 * Declares the Retrofit POST endpoints for sending a log entry and a call-me request. Both decode
 * the reply as a plain ApiEnvelope and return an unexecuted Call.
 */
package com.torlevia.brandpos.network.service;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.model.request.CallMeRequest;
import com.torlevia.brandpos.network.model.request.SendLogRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SupportApiService {
    @POST("services/epapi/log/InsertLog")
    Call<ApiEnvelope> sendLog(@Body SendLogRequest request);

    @POST("services/retail/user/CallMe")
    Call<ApiEnvelope> callMe(@Body CallMeRequest request);
}
