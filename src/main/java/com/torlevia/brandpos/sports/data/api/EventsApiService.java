/*
 * Declares the Retrofit calls for the event feed: three query shapes against one GET endpoint, a
 * timestamp-based refresh, skip/take paging and a lookup by event id, each scoped by sport type
 * ids and a channel id.
 */
package com.torlevia.brandpos.sports.data.api;

import com.torlevia.brandpos.sports.data.model.GetEventsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EventsApiService {
    /**
     * Retrofit repeats the sportTypeIds parameter once per list element, and the primitive
     * timestamp is always sent.
     */
    @GET("services/evapi/event/GetEvents")
    Call<GetEventsResponse> getEventsUpdate(
            @Query("timestamp") long lastTimestamp,
            @Query("sportTypeIds") List<String> sportTypeIds,
            @Query("channelId") String channelId);

    @GET("services/evapi/event/GetEvents")
    Call<GetEventsResponse> getEvents(
            @Query("skip") int skip,
            @Query("take") int take,
            @Query("sportTypeIds") List<String> sportTypeIds,
            @Query("channelId") String channelId);

    @GET("services/evapi/event/GetEvents")
    Call<GetEventsResponse> getEventById(
            @Query("eventIds") String eventId,
            @Query("sportTypeIds") List<String> sportTypeIds,
            @Query("channelId") String channelId);
}
