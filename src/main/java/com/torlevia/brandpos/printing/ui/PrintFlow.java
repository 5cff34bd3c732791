/*
 * Turns receipt data into one queued print job and shows the operator-facing dialogs. submit loads
 * each receipt's template, passing along any JSON override that setTemplateOverride stored in
 * SharedPreferences under the type name. It compiles the template and repeats the result per copy,
 * hands one PrintJob to PrintScheduler, then opens PrintStatusDialogFragment with the returned
 * work ID and job ID. checkReady runs a synchronous printer preflight instead. Work falls back to
 * the application context when the Fragment is missing or detached, but error dialogs appear only
 * for an attached Fragment.
 */
package com.torlevia.brandpos.printing.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torlevia.brandpos.BrandPosApplication;
import com.torlevia.brandpos.R;
import com.torlevia.brandpos.printing.device.PrinterRouter;
import com.torlevia.brandpos.printing.domain.PrintError;
import com.torlevia.brandpos.printing.domain.PrintJob;
import com.torlevia.brandpos.printing.domain.PrintResult;
import com.torlevia.brandpos.printing.domain.Receipt;
import com.torlevia.brandpos.printing.domain.ReceiptData;
import com.torlevia.brandpos.printing.template.ReceiptTemplateCompiler;
import com.torlevia.brandpos.printing.template.ReceiptTemplateLoader;
import com.torlevia.brandpos.printing.template.TemplateLoadResult;
import com.torlevia.brandpos.printing.worker.PrintScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Single orchestration point for printing: printer preflight, job
 * submission to the persistent queue, and the status and error dialogs.
 */
public final class PrintFlow {
    /**
     * SharedPreferences file of template overrides, keyed by ReceiptType enum name; written by
     * setTemplateOverride and read by submit.
     */
    private static final String PREFS = "printer_template_overrides";
    /**
     * Fragment tag under which showStatus adds the status dialog.
     */
    private static final String STATUS_TAG = "print-status";

    private PrintFlow() {
    }

    /**
     * Immediate manual preflight of the selected printer. If no Fragment is
     * supplied, a failure is still returned but not displayed; callers should
     * pass a real Fragment for the operator-facing message.
     */
    public static boolean checkReady(Fragment owner) {
        // Falls back to the application context, so the preflight still runs when owner is null or
        // detached; only the error dialog is then skipped.
        Context context = workContext(owner);
        if (context == null) {
            return false;
        }

        PrintResult result;
        try {
            result = new PrinterRouter(context).preflight();
        } catch (Throwable throwable) {
            result = PrintResult.failure(
                    PrintError.PRINTER_UNAVAILABLE, message(throwable));
        }
        // A null result counts as failure and is shown as UNKNOWN with empty detail.
        if (result != null && result.isSuccessful()) {
            return true;
        }

        PrintError error = result != null ? result.getError() : PrintError.UNKNOWN;
        String detail = result != null ? result.getDetail() : "";
        showError(owner, error, detail);
        return false;
    }

    /**
     * Convenience path for one receipt, wrapped in a one-element list.
     */
    public static void submit(Fragment owner, ReceiptData receiptData) {
        submit(owner, Collections.singletonList(receiptData));
    }

    /**
     * Compile in order, copy-expand each receipt, persist once and enqueue
     * exactly one WorkManager job in append mode for the persistent queue.
     */
    public static void submit(Fragment owner, List<ReceiptData> receiptBatch) {
        // A null or empty batch does nothing: no job is saved and no dialog is shown.
        if (receiptBatch == null || receiptBatch.isEmpty()) {
            return;
        }

        Context context = workContext(owner);
        if (context == null) {
            return;
        }

        UUID workId;
        String jobId;
        try {
            ReceiptTemplateLoader loader =
                    ReceiptTemplateLoader.from(context.getAssets());
            ReceiptTemplateCompiler compiler = new ReceiptTemplateCompiler();
            List<Receipt> receipts = new ArrayList<>();
            for (ReceiptData receiptData : receiptBatch) {
                // A null entry or missing type aborts the whole batch before anything is
                // persisted, discarding receipts already compiled.
                if (receiptData == null || receiptData.getType() == null) {
                    showError(owner, PrintError.INVALID_RECEIPT, "Receipt has no type");
                    return;
                }

                SharedPreferences prefs =
                        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                // Null when no override is stored for this type; the value goes to the loader
                // along with the type.
                String override = prefs.getString(receiptData.getType().name(), null);
                TemplateLoadResult load = loader.load(receiptData.getType(), override);
                // A failed template load also stops the whole batch, showing the loader's own
                // error and detail.
                if (!load.isSuccessful()) {
                    showError(owner, load.getError(), load.getDetail());
                    return;
                }

                Receipt receipt = compiler.compile(load.getTemplate(), receiptData);
                // The same compiled Receipt is added once per copy, in batch order. For example, A
                // with 2 copies and B with 1 gives [A, A, B], indexes 0 to 2, which are the
                // indexes the worker reports on failure. A copy count of 0 or less adds nothing
                // for that entry.
                for (int copy = 0; copy < receiptData.getCopies(); copy++) {
                    receipts.add(receipt);
                }
            }

            // Job type and order ID come from the first entry only, even when later entries
            // differ.
            ReceiptData first = receiptBatch.get(0);
            PrintJob job = new PrintJob(first.getType(), receipts, first.getOrderId());
            PrintScheduler scheduler = new PrintScheduler(context);
            // The scheduler saves the job before enqueueing; the returned ID is what the status
            // dialog observes.
            workId = scheduler.schedule(job);
            jobId = job.getId();
        } catch (Throwable throwable) {
            showError(owner, PrintError.UNKNOWN, message(throwable));
            return;
        }

        showStatus(owner, workId, jobId);
    }

    public static void setTemplateOverride(Context context,
            String receiptTypeName, String json) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Null or blank JSON removes the key, so later loads receive a null override for that
        // type; apply writes asynchronously.
        if (json == null || json.trim().isEmpty()) {
            editor.remove(receiptTypeName);
        } else {
            editor.putString(receiptTypeName, json);
        }
        editor.apply();
    }

    private static void showStatus(Fragment owner, UUID workId, String jobId) {
        // When the owner is gone, the job stays queued and only the status dialog is skipped.
        if (owner == null || !owner.isAdded()) {
            return;
        }
        try {
            FragmentManager fragmentManager = owner.getParentFragmentManager();
            if (fragmentManager.isDestroyed()) {
                return;
            }
            // commitAllowingStateLoss lets the dialog be added even after the host saved its
            // state, rather than throwing.
            fragmentManager.beginTransaction()
                    .add(PrintStatusDialogFragment.newInstance(workId, jobId), STATUS_TAG)
                    .commitAllowingStateLoss();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Uses windowContext rather than workContext because a dialog needs a window. With no attached
     * owner, the error is dropped.
     */
    private static void showError(Fragment owner, PrintError error, String detail) {
        Context context = windowContext(owner);
        if (context == null) {
            return;
        }
        try {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.print_title)
                    .setMessage(errorText(context, error, detail))
                    .setPositiveButton(R.string.print_close, null)
                    .show();
        } catch (RuntimeException ignored) {
        }
    }

    private static Context workContext(Fragment owner) {
        Context context = windowContext(owner);
        return context != null
                ? context : BrandPosApplication.getAppContext();
    }

    private static Context windowContext(Fragment owner) {
        return owner != null && owner.isAdded() ? owner.getContext() : null;
    }

    /**
     * Falls back to the class simple name when the message is null or empty, so the detail is
     * never blank; a message-less NullPointerException yields "NullPointerException".
     */
    private static String message(Throwable throwable) {
        String message = throwable.getMessage();
        return message != null && message.length() > 0
                ? message : throwable.getClass().getSimpleName();
    }

    /**
     * Known errors map to fixed strings and ignore detail; any other value, UNKNOWN included,
     * formats detail into print_error_unknown.
     */
    private static CharSequence errorText(Context context, PrintError error, String detail) {
        if (error == PrintError.NO_PAPER) {
            return context.getText(R.string.print_error_no_paper);
        } else if (error == PrintError.OVERHEAT) {
            return context.getText(R.string.print_error_overheat);
        } else if (error == PrintError.LOW_BATTERY) {
            return context.getText(R.string.print_error_low_battery);
        } else if (error == PrintError.BUSY) {
            return context.getText(R.string.print_error_busy);
        } else if (error == PrintError.RAWBT_NOT_INSTALLED) {
            return context.getText(R.string.print_error_rawbt);
        } else if (error == PrintError.PRINTER_UNAVAILABLE) {
            return context.getText(R.string.print_error_unavailable);
        } else if (error == PrintError.INVALID_RECEIPT) {
            return context.getText(R.string.print_error_invalid);
        }

        return context.getString(
                R.string.print_error_unknown, detail != null ? detail : "");
    }
}
