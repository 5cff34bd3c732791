/*
 * Declares the Retrofit endpoints for finance: transactions, transfers (create, list, update),
 * deposits, withdraw-user validation, vouchers, payment methods and account reports.
 * createDeposit, updateTransfer and createVoucher decode into PrintableResponse, and the other
 * lookups use typed responses, DataResponse or ApiEnvelope. Paths fall under three prefixes:
 * services/retail, services/epapi and mservices. All are resolved relative to the Retrofit base
 * URL, and each method returns an unexecuted Call.
 */
package com.torlevia.brandpos.network.service;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.model.request.CreateDepositRequest;
import com.torlevia.brandpos.network.model.request.CreateTransferRequest;
import com.torlevia.brandpos.network.model.request.CreateVoucherRequest;
import com.torlevia.brandpos.network.model.request.GetAccountReportsRequest;
import com.torlevia.brandpos.network.model.request.GetPaymentMethodsRequest;
import com.torlevia.brandpos.network.model.request.GetTransactionsRequest;
import com.torlevia.brandpos.network.model.request.GetTransfersRequest;
import com.torlevia.brandpos.network.model.request.UpdateTransferRequest;
import com.torlevia.brandpos.network.model.request.ValidateCustomerUserRequest;
import com.torlevia.brandpos.network.model.response.DataResponse;
import com.torlevia.brandpos.network.model.response.GetTransactionsResponse;
import com.torlevia.brandpos.network.model.response.GetTransfersResponse;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.reports.data.model.GetAccountReportsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PaymentApiService {
    @POST("services/retail/finance/GetTransactions")
    Call<GetTransactionsResponse> getTransactions(@Body GetTransactionsRequest request);

    @POST("services/retail/finance/CreateTransfer")
    Call<ApiEnvelope> createTransfer(@Body CreateTransferRequest request);

    @POST("services/retail/finance/GetTransfers")
    Call<GetTransfersResponse> getTransfers(@Body GetTransfersRequest request);

    @POST("services/retail/finance/CreateDeposit")
    Call<PrintableResponse> createDeposit(@Body CreateDepositRequest request);

    @POST("services/epapi/finance/ValidateWithdrawUser")
    Call<DataResponse> validateWithdrawUser(@Body ValidateCustomerUserRequest request);

    /**
     * createTransfer returns only an ApiEnvelope, but updating a transfer decodes a
     * PrintableResponse.
     */
    @POST("services/retail/finance/UpdateTransfer")
    Call<PrintableResponse> updateTransfer(@Body UpdateTransferRequest request);

    @POST("mservices/payment/voucher/api/voucher/CreateVoucherPOS")
    Call<PrintableResponse> createVoucher(@Body CreateVoucherRequest request);

    /**
     * The voucher endpoints sit under mservices, outside the services tree used by the rest.
     * getVoucherAmounts is the only GET here and sends no parameters.
     */
    @GET("mservices/payment/voucher/api/voucher/amount/values")
    Call<DataResponse> getVoucherAmounts();

    @POST("services/epapi/finance/GetPaymentMethods")
    Call<ApiEnvelope> getPaymentMethods(@Body GetPaymentMethodsRequest request);

    @POST("services/epapi/finance/GetReports")
    Call<GetAccountReportsResponse> getAccountReports(@Body GetAccountReportsRequest request);
}
