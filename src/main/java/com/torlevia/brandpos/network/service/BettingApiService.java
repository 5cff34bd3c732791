/*
 * Declares the Retrofit endpoints for bet tickets: placing a bet, executing an order, printing and
 * reprinting orders and deposits, cancelling with reasons, payout, authorization messages and
 * order lookups. Six methods share the GetBetOrderData path. They differ only in which query
 * identifies the order (lastTicketUserId, barcode or requestGuid) and in whether the reply is
 * decoded as GetOrderResponse or PrintableResponse. Every method returns an unexecuted Call that
 * the caller must execute or enqueue.
 */
package com.torlevia.brandpos.network.service;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.model.request.AuthorizationMessagesRequest;
import com.torlevia.brandpos.network.model.request.CancelOrderRequest;
import com.torlevia.brandpos.network.model.request.DoPayoutRequest;
import com.torlevia.brandpos.network.model.request.OrderIdRequest;
import com.torlevia.brandpos.network.model.request.ReprintDepositRequest;
import com.torlevia.brandpos.network.model.response.GetOrderResponse;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.sports.data.model.ExecuteOrderRequest;
import com.torlevia.brandpos.sports.data.model.ExecuteOrderResponse;
import com.torlevia.brandpos.sports.data.model.PlaceBetRequest;
import com.torlevia.brandpos.sports.data.model.PlaceBetResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BettingApiService {
    @POST("services/retail/bet/reprintorder")
    Call<ApiEnvelope> reprintOrder(@Body OrderIdRequest request);

    @POST("services/epapi/api/bet/executeOrder")
    Call<ExecuteOrderResponse> executeOrder(@Body ExecuteOrderRequest request);

    @POST("services/retail/bet/printorder")
    Call<ApiEnvelope> printOrder(@Body OrderIdRequest request);

    @POST("services/retail/bet/cancelorder")
    Call<ApiEnvelope> cancelOrder(@Body CancelOrderRequest request);

    /**
     * The values are sent as query parameters on a GET. Retrofit URL-encodes each value and leaves
     * out any parameter whose argument is null.
     */
    @GET("services/retail/Metadata/GetCancelReasonTypes")
    Call<ApiEnvelope> getCancelReasonTypes(
            @Query("userToken") String userToken,
            @Query("language") String language,
            @Query("terminalSecurityCode") String terminalSecurityCode
    );

    @POST("services/retail/bet/DoPayout")
    Call<ApiEnvelope> doPayout(@Body DoPayoutRequest request);

    @POST("services/retail/bet/reprintdeposit")
    Call<ApiEnvelope> reprintDeposit(@Body ReprintDepositRequest request);

    /**
     * This looks up the order by lastTicketUserId rather than by barcode. getPrintableLastOrder
     * sends the identical request and only decodes the reply as PrintableResponse instead.
     */
    @GET("services/retail/bet/GetBetOrderData")
    Call<GetOrderResponse> getLastOrder(
            @Query("UserToken") String userToken,
            @Query("lastTicketUserId") String lastTicketUserId,
            @Query("language") String language,
            @Query("terminalSecurityCode") String terminalSecurityCode
    );

    @GET("services/retail/bet/GetBetOrderData")
    Call<PrintableResponse> getPrintableLastOrder(
            @Query("UserToken") String userToken,
            @Query("lastTicketUserId") String lastTicketUserId,
            @Query("language") String language,
            @Query("terminalSecurityCode") String terminalSecurityCode
    );

    /**
     * This sends the same query as getOrder below; the two differ only in the response type the
     * converter builds.
     */
    @GET("services/retail/bet/GetBetOrderData")
    Call<PrintableResponse> getPrintableOrder(
            @Query("UserToken") String userToken,
            @Query("barcode") String barcode,
            @Query("language") String language,
            @Query("terminalSecurityCode") String terminalSecurityCode
    );

    @GET("services/retail/bet/GetBetOrderData")
    Call<GetOrderResponse> getOrder(
            @Query("UserToken") String userToken,
            @Query("barcode") String barcode,
            @Query("language") String language,
            @Query("terminalSecurityCode") String terminalSecurityCode
    );

    /**
     * The requestGuid variants spell the token parameter userToken, while the barcode and
     * last-ticket variants use UserToken. Retrofit sends each name exactly as written.
     */
    @GET("services/retail/bet/GetBetOrderData")
    Call<GetOrderResponse> getOrderByRequestGuid(
            @Query("userToken") String userToken,
            @Query("requestGuid") String requestGuid,
            @Query("language") String language,
            @Query("terminalSecurityCode") String terminalSecurityCode
    );

    @GET("services/retail/bet/GetBetOrderData")
    Call<PrintableResponse> getPrintableOrderByRequestGuid(
            @Query("userToken") String userToken,
            @Query("requestGuid") String requestGuid,
            @Query("language") String language,
            @Query("terminalSecurityCode") String terminalSecurityCode
    );

    /**
     * Unlike the other order lookups, this uses its own path and sends no user token or language,
     * only the booking code and the terminal security code.
     */
    @GET("services/epapi/api/bet/GetBetOrderDataNewBooking")
    Call<PrintableResponse> getOrderByBookingCode(
            @Query("bookingCode") String bookingCode,
            @Query("terminalSecurityCode") String terminalSecurityCode
    );

    @POST("services/retail/bet/GetAuthorizationMessages")
    Call<ApiEnvelope> getAuthorizationMessages(@Body AuthorizationMessagesRequest request);

    /**
     * placeBet and executeOrder take their request and response models from the sports data
     * package rather than from the shared network models.
     */
    @POST("services/epapi/api/bet/placebetsport")
    Call<PlaceBetResponse> placeBet(@Body PlaceBetRequest request);
}
