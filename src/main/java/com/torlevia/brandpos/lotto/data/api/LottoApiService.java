package com.torlevia.brandpos.lotto.data.api;

import com.torlevia.brandpos.lotto.data.model.GetLottoDataResponse;
import com.torlevia.brandpos.network.model.request.GetLottoDataRequest;
import com.torlevia.brandpos.network.model.request.PlaceLottoBetRequest;
import com.torlevia.brandpos.network.model.response.PlaceLottoBetResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Lotto endpoints: the data request takes a GetLottoDataRequest body, the bet
 * request takes a PlaceLottoBetRequest body.
 */
public interface LottoApiService {

    /**
     * Both endpoints are POST with JSON bodies. The paths are relative and resolve against the
     * Retrofit base URL.
     */
    @POST("services/lottoapi/api/Dynamic/Execute/Lotto/GetLottoData")
    Call<GetLottoDataResponse> getLottoData(@Body GetLottoDataRequest request);

    /**
     * The bet endpoint sits under a different service path than the data endpoint.
     */
    @POST("services/epapi/api/bet/PlaceBetLotto")
    Call<PlaceLottoBetResponse> placeLottoBet(@Body PlaceLottoBetRequest request);
}
