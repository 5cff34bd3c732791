/*
 * Retrofit declaration of three POST endpoints, each with a body built from the given request
 * object. PoolRepository uses the two read calls and JackpotBetCoordinator uses bet placement.
 * Each method returns a Call that callers enqueue and may cancel.
 */
package com.torlevia.brandpos.jackpot.data.api;

import com.torlevia.brandpos.jackpot.data.model.GetAvailablePoolResponse;
import com.torlevia.brandpos.jackpot.data.model.GetPoolByIdResponse;
import com.torlevia.brandpos.jackpot.data.model.PlacePoolBetRequest;
import com.torlevia.brandpos.network.model.request.GetAvailablePoolRequest;
import com.torlevia.brandpos.network.model.request.PoolIdRequest;
import com.torlevia.brandpos.network.model.response.PrintableResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PoolApiService {
    @POST("services/epapi/api/bet/GetAvailablePool")
    Call<GetAvailablePoolResponse> getAvailablePool(@Body GetAvailablePoolRequest request);

    @POST("services/epapi/bet/GetPoolById")
    Call<GetPoolByIdResponse> getPoolById(@Body PoolIdRequest request);

    @POST("services/epapi/bet/PlacePoolBet")
    Call<PrintableResponse> placePoolBet(@Body PlacePoolBetRequest request);
}
