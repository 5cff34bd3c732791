/*
 * Prints a persisted job's receipts in order on the backend chosen by PrinterRouter. Each run
 * loads the job by ID from PrintJobStore, starts at its stored next index, and runs one preflight.
 * It then prints receipt by receipt, saving the advanced index after each success. Every failure
 * returns Result.failure carrying the error name, detail and the index to resume from, which
 * PrintStatusDialogFragment uses for retry. After the last receipt prints, some order types are
 * acknowledged to the server and the job is deleted from the store.
 */
package com.torlevia.brandpos.printing.worker;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.OrderIdRequest;
import com.torlevia.brandpos.network.service.BettingApiService;
import com.torlevia.brandpos.printing.data.PrintJobStore;
import com.torlevia.brandpos.printing.device.PrinterRouter;
import com.torlevia.brandpos.printing.domain.PrintError;
import com.torlevia.brandpos.printing.domain.PrintJob;
import com.torlevia.brandpos.printing.domain.PrintResult;
import com.torlevia.brandpos.printing.domain.PrinterBackend;
import com.torlevia.brandpos.printing.domain.Receipt;
import com.torlevia.brandpos.printing.domain.ReceiptType;

import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Durable single-printer worker. Persistence is re-read on every run and
 * nextReceiptIndex advances only after the printer reports success, so a
 * failure reports the index of the receipt to continue from.
 */
public final class PrintWorker extends Worker {
    public static final String KEY_JOB_ID = "print_job_id";
    public static final String KEY_ERROR = "print_error";
    public static final String KEY_DETAIL = "print_error_detail";
    public static final String KEY_FAILED_RECEIPT_INDEX =
            "print_failed_receipt_index";
    /**
     * Marks outputs where no receipt index applies: missing or unloadable job, success, or a
     * failed delete.
     */
    public static final int NO_FAILED_RECEIPT = -1;

    private final PrintJobStore store;

    public PrintWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.store = new PrintJobStore(appContext);
    }

    @Override
    public ListenableWorker.Result doWork() {
        String jobId = getInputData().getString(KEY_JOB_ID);
        // Without an ID there is no job to load, so the run fails with no resume index.
        if (jobId == null || jobId.length() == 0) {
            return failure("", PrintError.INVALID_RECEIPT,
                    "Missing print job ID", NO_FAILED_RECEIPT);
        }

        PrintJob job;
        try {
            job = store.load(jobId);
        } catch (Throwable throwable) {
            return failure(jobId, PrintError.INVALID_RECEIPT,
                    detail(throwable, "Unable to load print job"),
                    NO_FAILED_RECEIPT);
        }
        if (job == null) {
            return failure(jobId, PrintError.INVALID_RECEIPT,
                    "Print job not found", NO_FAILED_RECEIPT);
        }

        List<Receipt> receipts = job.getReceipts();
        int index = job.getNextReceiptIndex();
        // An index equal to the receipt count is valid and means everything already printed.
        if (index < 0 || index > receipts.size()) {
            return failure(jobId, PrintError.INVALID_RECEIPT,
                    "Invalid persisted receipt index", index);
        }
        // Reached when an earlier run printed all receipts but was not completed; only the delete
        // is redone, and no acknowledgement is sent.
        if (index == receipts.size()) {
            return complete(jobId);
        }

        PrinterBackend printer;
        try {
            // Routing failures report the current index, so a retry resumes at the same receipt.
            printer = new PrinterRouter(getApplicationContext()).route();
        } catch (Throwable throwable) {
            return failure(jobId, PrintError.PRINTER_UNAVAILABLE,
                    detail(throwable, "Unable to select printer"), index);
        }
        if (printer == null) {
            return failure(jobId, PrintError.PRINTER_UNAVAILABLE,
                    "No printer backend is available", index);
        }

        // Preflight runs once per run, before the first receipt, not before each receipt.
        PrintResult preflight = preflight(printer);
        if (!preflight.isSuccessful()) {
            return failure(jobId, preflight.getError(),
                    preflight.getDetail(), index);
        }

        // With three receipts and stored index 1, the loop prints receipt 1 and saves 2, then
        // prints receipt 2, saves 3 and exits.
        while (index < receipts.size()) {
            PrintResult result;
            try {
                result = printer.print(receipts.get(index));
            } catch (Throwable throwable) {
                /* Printer and internal failures remain durable and retryable. */
                return failure(jobId, PrintError.UNKNOWN,
                        detail(throwable, "Printer failed unexpectedly"), index);
            }
            if (result == null) {
                return failure(jobId, PrintError.UNKNOWN,
                        "Printer returned no result", index);
            }
            if (!result.isSuccessful()) {
                return failure(jobId, result.getError(), result.getDetail(), index);
            }

            // The advance is saved only after the printer reports success, and the local index
            // moves only after the save succeeds.
            job.setNextReceiptIndex(index + 1);
            try {
                store.save(job);
                index++;
            } catch (Throwable throwable) {
                /* The hardware accepted this copy, but persistence is the retry
                 * authority. Report the same index rather than advancing into
                 * an undecided state. */
                return failure(jobId, PrintError.UNKNOWN,
                        detail(throwable, "Unable to persist print progress"), index);
            }
        }

        // Runs only when this run printed through the loop, and before the job is deleted.
        acknowledgePrintedOrder(job);
        return complete(jobId);
    }

    /**
     * Runs the backend preflight, turning a missing result or an exception
     * into a failure result.
     */
    static PrintResult preflight(PrinterBackend printer) {
        // Static so it has no dependence on worker state; a null result becomes UNKNOWN and a
        // thrown exception PRINTER_UNAVAILABLE.
        try {
            PrintResult result = printer.preflight();
            return result != null
                    ? result
                    : PrintResult.failure(
                    PrintError.UNKNOWN, "Printer returned no preflight result");
        } catch (Throwable throwable) {
            return PrintResult.failure(PrintError.PRINTER_UNAVAILABLE,
                    detail(throwable, "Printer preflight failed"));
        }
    }

    private Result complete(String jobId) {
        try {
            // A failed delete turns an otherwise completed run into a failure with no resume
            // index, while the job stays stored with its index at the end.
            store.delete(jobId);
        } catch (Throwable throwable) {
            return failure(jobId, PrintError.UNKNOWN,
                    detail(throwable, "Printed job could not be deleted"),
                    NO_FAILED_RECEIPT);
        }
        return Result.success(output(jobId, PrintError.NONE, "", NO_FAILED_RECEIPT));
    }

    private static Result failure(String jobId, PrintError error, String detail,
            int failedReceiptIndex) {
        return Result.failure(output(jobId, error, detail, failedReceiptIndex));
    }

    private static Data output(String jobId, PrintError error, String detail,
            int failedReceiptIndex) {
        // A null error becomes UNKNOWN so the dialog always receives a name that
        // PrintError.valueOf accepts.
        PrintError normalized = error != null ? error : PrintError.UNKNOWN;
        return new Data.Builder()
                .putString(KEY_ERROR, normalized.name())
                .putString(KEY_DETAIL, detail != null ? detail : "")
                .putInt(KEY_FAILED_RECEIPT_INDEX, failedReceiptIndex)
                .build();
    }

    /**
     * Prefers the exception message; the fallback covers null or empty messages.
     */
    private static String detail(Throwable throwable, String fallback) {
        String message = throwable.getMessage();
        return message != null && message.length() > 0 ? message : fallback;
    }

    /**
     * Best-effort printOrder acknowledgment for server order types, sent
     * after every receipt of the job has printed. Failures are only logged.
     */
    private void acknowledgePrintedOrder(PrintJob job) {
        ReceiptType type = job.getType();
        // Only these four types are acknowledged; all other types return without a network call.
        if (type != ReceiptType.SPORTS && type != ReceiptType.JACKPOT
                && type != ReceiptType.LOTTO && type != ReceiptType.INSTANT_WIN) {
            return;
        }
        final long orderId;
        try {
            // A null or non-numeric order ID makes parseLong throw, which skips the
            // acknowledgement silently.
            orderId = Long.parseLong(job.getOrderId());
        } catch (RuntimeException ignored) {
            return;
        }

        try {
            SessionManager session = SessionManager.getInstance();
            BettingApiService service =
                    ApiClient.create(BettingApiService.class);
            OrderIdRequest request = new OrderIdRequest(
                    session.getTerminalSecurityCode(),
                    Locale.getDefault().getLanguage(),
                    session.getUserToken(),
                    orderId);
            // A blocking Retrofit call, made on the worker's background thread.
            Response<ApiEnvelope> response = service.printOrder(request).execute();
            // A non-2xx reply is only logged; the job is still deleted and reported as a success.
            if (!response.isSuccessful()) {
                Log.w("PrintWorker", "printOrder acknowledgment HTTP "
                        + response.code());
            }
        } catch (Exception exception) {
            Log.w("PrintWorker", "printOrder acknowledgment failed", exception);
        }
    }

}
