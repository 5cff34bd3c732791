/*
 * Declares the Retrofit endpoints for turbo cashout: fetching cashout offers for a set of order
 * ids, fetching the rules and static bonuses, and executing a cashout. Each returns an unexecuted
 * Call.
 */
package com.torlevia.brandpos.network.service;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.model.request.ExecuteCashoutRequest;
import com.torlevia.brandpos.network.model.request.OrderIdsRequest;
import com.torlevia.brandpos.network.model.response.TurboCashoutResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CashoutApiService {
    @POST("services/epapi/api/bet/GetTurboCashout")
    Call<TurboCashoutResponse> getTurboCashout(@Body OrderIdsRequest request);

    /**
     * This takes no parameters, so the request is a bare GET on the path.
     */
    @GET("services/epapi/api/settings/GetCashoutRules")
    Call<ApiEnvelope> getCashoutRules();

    @POST("services/epapi/api/bet/executeTurboCashOut")
    Call<ApiEnvelope> executeCashout(@Body ExecuteCashoutRequest request);

    @GET("services/epapi/api/settings/GetStaticBonuses")
    Call<ApiEnvelope> getStaticBonuses(
            @Query("language") String language,
            @Query("channelId") String channelId
    );
}
