/*
 * Retrofit declarations of two POST endpoints under services/epapi/api/FastGames. One fetches the
 * retail fast games with an empty body, and the other places an instant-win bet and returns a
 * printable response. Each method returns an unexecuted Call for the caller to enqueue.
 */
package com.torlevia.brandpos.instantwin.data.api;

import com.torlevia.brandpos.instantwin.data.model.GetRetailFastGamesResponse;
import com.torlevia.brandpos.network.model.request.EmptyRequest;
import com.torlevia.brandpos.network.model.request.PlaceInstantWinBetRequest;
import com.torlevia.brandpos.network.model.response.PrintableResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface InstantWinApiService {
    @POST("services/epapi/api/FastGames/GetRetailFastGames")
    Call<GetRetailFastGamesResponse> getRetailFastGames(@Body EmptyRequest request);

    @POST("services/epapi/api/FastGames/PlaceBet")
    Call<PrintableResponse> placeInstantWinBet(@Body PlaceInstantWinBetRequest request);
}
