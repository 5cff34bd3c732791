/*
 * Loads account statements, transactions and transfers through PaymentApiService and turns each
 * reply into ReportRow lists, plus an optional footer, for one Listener. Every load goes through
 * enqueue. It cancels any request still in flight, reports loading, and tags the new request with
 * a generation number so that late results from replaced or cancelled requests are dropped. The
 * listener first gets loading=true, then either rows or an error with loading=false. The terminal
 * code, the user token and the device language are read afresh for each request.
 */
package com.torlevia.brandpos.reports.data;

import com.torlevia.brandpos.network.core.ApiCallback;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.GetAccountReportsRequest;
import com.torlevia.brandpos.network.model.request.GetTransactionsRequest;
import com.torlevia.brandpos.network.model.request.GetTransfersRequest;
import com.torlevia.brandpos.network.model.response.GetTransactionsResponse;
import com.torlevia.brandpos.network.model.response.GetTransfersResponse;
import com.torlevia.brandpos.network.service.PaymentApiService;
import com.torlevia.brandpos.reports.data.model.AccountReportDto;
import com.torlevia.brandpos.reports.data.model.GetAccountReportsResponse;
import com.torlevia.brandpos.reports.ui.ReportRow;
import com.torlevia.brandpos.util.Jsons;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

/** Reports: account statements, transactions, transfers. */
public final class ReportsRepository {

    /**
     * rows is never null because notify swaps in an empty list; error is set only on failure, and
     * loading is true only for the first call from enqueue.
     */
    public interface Listener {
        void onReportRows(List<ReportRow> rows, String footer, String error, boolean loading);
    }

    private final PaymentApiService api =
            ApiClient.create(PaymentApiService.class);
    /**
     * Holds the one request in flight, or null; generation goes up on every new load and on every
     * cancel, so a stale callback cannot match it.
     */
    private Call<?> call;
    private Listener listener;
    private long generation;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadStatements(ReportDateRange r) {
        SessionManager s = SessionManager.getInstance();
        enqueue(api.getAccountReports(new GetAccountReportsRequest(
                s.getTerminalSecurityCode(), Locale.getDefault().getLanguage(),
                s.getUserToken(), r.from, r.to, r.timePeriod)), result -> {
            // On failure the listener gets an empty list and the result's message, with loading
            // off.
            if (!result.isSuccess()) {
                notify(null, null, result.errorMessage(), false);
                return;
            }
            List<ReportRow> rows = new ArrayList<>();
            // After the success check, the result is read as Success to reach the parsed body;
            // each report becomes one row titled by its date, with every total joined by bullets.
            for (AccountReportDto x : ((ApiResult.Success<GetAccountReportsResponse>) result)
                    .getData().getReports()) {
                rows.add(new ReportRow(x.getReportDate(),
                        "Sales " + x.getSales() + " (" + x.getCountSales() + ")  •  Payout "
                                + x.getPayout() + " (" + x.getCountPayout() + ")  •  Outstanding "
                                + x.getOutstandingWin() + "  •  Withdraw " + x.getWithdraw()
                                + "  •  Deposit " + x.getDeposit()
                                + "  •  Net " + x.getNetCash() + "  •  Comm " + x.getCommission()));
            }
            notify(rows, null, null, false);
        });
    }

    public void loadTransactions(ReportDateRange r) {
        SessionManager s = SessionManager.getInstance();
        enqueue(api.getTransactions(new GetTransactionsRequest(
                s.getTerminalSecurityCode(), Locale.getDefault().getLanguage(),
                s.getUserToken(), r.from, r.to)), result -> {
            if (!result.isSuccess()) {
                notify(null, null, result.errorMessage(), false);
                return;
            }
            // Transactions come back as raw JSON and are read field by field through the Jsons
            // helpers, not through a typed model.
            JsonArray arr = Jsons.array(((ApiResult.Success<GetTransactionsResponse>) result)
                    .getData().getTransactions());
            List<ReportRow> rows = new ArrayList<>();
            int sales = 0;
            double amount = 0;
            for (JsonElement e : arr) {
                JsonObject t = Jsons.object(e);
                String type = Jsons.str(Jsons.obj(t, "transactionType"), "codeAttribute");
                String reason = Jsons.str(Jsons.obj(t, "transactionReason"), "codeAttribute");
                String ref = Jsons.str(t, "referenceId");
                double value = Jsons.asDouble(t, "amount");
                // Only the SALE_TICKETS reason counts as a ticket. The amount nets CREDIT against
                // DEBIT and skips other types; CREDIT 10, DEBIT 4 and an unknown 5 give Amount:
                // 6.0.
                if ("SALE_TICKETS".equals(reason)) {
                    sales++;
                }
                if ("CREDIT".equals(type)) {
                    amount += value;
                } else if ("DEBIT".equals(type)) {
                    amount -= value;
                }
                // The title is the reason, with the reference in parentheses when present; the
                // detail puts + or - before the value to match CREDIT or DEBIT.
                rows.add(new ReportRow(reason + (ref.isEmpty() ? "" : " (" + ref + ")"),
                        Jsons.str(t, "createTime") + "  •  "
                                + ("CREDIT".equals(type) ? "+" : ("DEBIT".equals(type) ? "-" : ""))
                                + value + "  •  bal " + Jsons.asDouble(t, "currentBalance")
                                + "  •  comm " + Jsons.asDouble(t, "currentCommission")));
            }
            notify(rows, "Tickets: " + sales + "  •  Amount: " + amount, null, false);
        });
    }

    /**
     * Transfers are selected by the given filter, not by a ReportDateRange.
     */
    public void loadTransfers(GetTransfersRequest.TransferFilter f) {
        SessionManager s = SessionManager.getInstance();
        enqueue(api.getTransfers(new GetTransfersRequest(
                s.getTerminalSecurityCode(), Locale.getDefault().getLanguage(),
                s.getUserToken(), f)), result -> {
            if (!result.isSuccess()) {
                notify(null, null, result.errorMessage(), false);
                return;
            }
            List<ReportRow> rows = new ArrayList<>();
            for (JsonElement e : Jsons.array(((ApiResult.Success<GetTransfersResponse>) result)
                    .getData().getTransfers())) {
                JsonObject t = Jsons.object(e);
                // The title pairs the request code with the response code; the detail shows the
                // time, the sender and receiver, and the requested amount read as an int.
                rows.add(new ReportRow(Jsons.str(t, "requestCodeAttribute") + "  →  "
                        + Jsons.str(t, "responseCodeAttribute"),
                        Jsons.str(t, "createTime") + "  •  " + Jsons.userName(Jsons.obj(t, "fromUser"))
                                + " → " + Jsons.userName(Jsons.obj(t, "toUser"))
                                + "  •  " + Jsons.asInt(t, "requestAmount")));
            }
            notify(rows, null, null, false);
        });
    }

    public void cancel() {
        // Raising the generation makes a result that is already queued in ApiExecutor fail the
        // check in enqueue, even if call.cancel() comes too late.
        generation++;
        if (call != null) {
            call.cancel();
        }
        call = null;
    }

    private <T extends ApiEnvelope> void enqueue(Call<T> newCall,
                                                 ApiCallback<T> cb) {
        // The number captured here is compared when the result arrives. If load A gets 1 and load
        // B gets 2, A's late reply sees 1 != 2 and is dropped, so it cannot overwrite B's rows.
        generation++;
        long gen = generation;
        if (call != null) {
            call.cancel();
        }
        call = newCall;
        // Listeners are told about loading before the request starts, with an empty row list.
        notify(null, null, null, true);
        ApiExecutor.enqueue(newCall, result -> {
            if (gen != generation) {
                return;
            }
            // call is cleared before cb runs, so a load started from inside the callback keeps its
            // new call instead of having it wiped afterwards.
            call = null;
            cb.onResult(result);
        });
    }

    private void notify(List<ReportRow> rows, String footer, String error,
                         boolean loading) {
        // With no listener set, results are dropped without being stored.
        if (listener != null) {
            listener.onReportRows(rows != null ? rows : new ArrayList<>(), footer,
                    error, loading);
        }
    }
}
