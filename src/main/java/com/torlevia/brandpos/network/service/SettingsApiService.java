/*
 * Declares a single Retrofit POST that fetches settings by sending an EmptyRequest body and
 * decoding the reply as DataResponse.
 */
package com.torlevia.brandpos.network.service;

import com.torlevia.brandpos.network.model.request.EmptyRequest;
import com.torlevia.brandpos.network.model.response.DataResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SettingsApiService {
    @POST("services/epapi/Metadata/GetSettings")
    Call<DataResponse> getSettings(@Body EmptyRequest request);
}
