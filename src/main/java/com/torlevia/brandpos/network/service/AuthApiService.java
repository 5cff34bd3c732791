/*
 * Declares the Retrofit endpoints for terminal and user authentication: login and logout,
 * keep-alive, terminal registration and status, password change, user lookup and prepaid user
 * registration or deposit. Each method returns an unexecuted Call, so nothing is sent until the
 * caller runs execute or enqueue, and a Call runs only once. The request object becomes the JSON
 * body through the Retrofit instance's converter. Paths have no leading slash, so Retrofit
 * resolves them under the base URL's path.
 */
package com.torlevia.brandpos.network.service;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.model.request.AuthenticatedRequest;
import com.torlevia.brandpos.network.model.request.BaseRequest;
import com.torlevia.brandpos.network.model.request.ChangePasswordRequest;
import com.torlevia.brandpos.network.model.request.KeepAliveRequest;
import com.torlevia.brandpos.network.model.request.LoginRequest;
import com.torlevia.brandpos.network.model.request.RegisterOrDepositPrepaidUserRequest;
import com.torlevia.brandpos.network.model.request.RegisterTerminalRequest;
import com.torlevia.brandpos.network.model.response.LoginResponse;
import com.torlevia.brandpos.network.model.response.RegisterOrDepositPrepaidUserResponse;
import com.torlevia.brandpos.network.model.response.TerminalStatusResponse;
import com.torlevia.brandpos.network.model.response.UserStatusResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthApiService {
    @POST("services/retail/Authentication/LoginUser")
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * keepAlive, registerTerminal, logout and changePassword decode only the shared ApiEnvelope,
     * with no typed payload.
     */
    @POST("services/retail/KeepAliveTerminal")
    Call<ApiEnvelope> keepAlive(@Body KeepAliveRequest request);

    @POST("services/retail/RegisterTerminal")
    Call<ApiEnvelope> registerTerminal(@Body RegisterTerminalRequest request);

    @POST("services/retail/Authentication/LogoutUser")
    Call<ApiEnvelope> logout(@Body AuthenticatedRequest request);

    @POST("services/epapi/api/authentication/changePassword")
    Call<ApiEnvelope> changePassword(@Body ChangePasswordRequest request);

    @POST("services/retail/GetTerminalStatus")
    Call<TerminalStatusResponse> getTerminalStatus(@Body BaseRequest request);

    /**
     * getUserStatus and getUsers send the same GET with the same two query names. This one decodes
     * the reply into UserStatusResponse, while getUsers keeps it as a raw JsonObject. A null
     * argument drops that query parameter from the URL.
     */
    @GET("services/retail/user/GetUsers")
    Call<UserStatusResponse> getUserStatus(
            @Query("UserToken") String userToken,
            @Query("FilterToken") String filterToken
    );

    @POST("services/retail/Authentication/RegisterOrDepositPrePaidUser")
    Call<RegisterOrDepositPrepaidUserResponse> registerOrDepositPrepaidUser(@Body RegisterOrDepositPrepaidUserRequest request);

    @GET("services/retail/user/GetUsers")
    Call<JsonObject> getUsers(
            @Query("UserToken") String userToken,
            @Query("FilterToken") String filterToken
    );
}
