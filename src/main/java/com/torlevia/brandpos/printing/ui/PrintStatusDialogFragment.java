/*
 * Shows the progress and outcome of one print request by observing its WorkManager WorkInfo.
 * Success dismisses the dialog. FAILED or CANCELLED shows the error decoded from PrintWorker's
 * output Data and reveals the retry buttons. A retry asks PrintScheduler to re-enqueue the stored
 * job, either from the failed receipt or from the start. The dialog then switches its observer to
 * the new request and writes the new request's ID back into its arguments.
 */
package com.torlevia.brandpos.printing.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.printing.domain.PrintError;
import com.torlevia.brandpos.printing.worker.PrintScheduler;
import com.torlevia.brandpos.printing.worker.PrintWorker;

import java.io.IOException;
import java.util.UUID;

/**
 * Status UI for a print job in the unique WorkManager chain. The dialog
 * observes the WorkInfo of the enqueued request and offers retries on failure.
 */
public final class PrintStatusDialogFragment extends DialogFragment {
    private static final String ARG_WORK_ID = "work_id";
    private static final String ARG_JOB_ID = "job_id";

    private ProgressBar progress;
    private TextView status;
    private View actions;
    /**
     * Resume index from the latest failure output; NO_FAILED_RECEIPT (-1) when the worker reported
     * none, clamped to 0 before retryFrom.
     */
    private int failedIndex;
    /**
     * Kept so observe can detach from the previous request before watching a retry.
     */
    private LiveData<WorkInfo> observedWork;

    public static PrintStatusDialogFragment newInstance(UUID workId, String jobId) {
        PrintStatusDialogFragment fragment = new PrintStatusDialogFragment();
        Bundle args = new Bundle();
        // workId must be non-null here, since it is stored as its string form.
        args.putString(ARG_WORK_ID, workId.toString());
        args.putString(ARG_JOB_ID, jobId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View view = inflater.inflate(R.layout.dialog_print_status, null, false);
        progress = view.findViewById(R.id.progressPrint);
        status = view.findViewById(R.id.textPrintStatus);
        actions = view.findViewById(R.id.printActions);
        view.findViewById(R.id.buttonPrintClose)
                .setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.buttonPrintRetry)
                .setOnClickListener(v -> retry(false));
        view.findViewById(R.id.buttonPrintRetryAll)
                .setOnClickListener(v -> retry(true));
        // Not cancelable, so only the Close button or a success dismisses it.
        setCancelable(false);

        // Read from the arguments on every creation; after a retry this is the retry request's ID.
        UUID workId = UUID.fromString(requireArguments().getString(ARG_WORK_ID));
        observe(workId);
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }

    private void observe(UUID workId) {
        // Detaches the old request so its late FAILED state cannot overwrite the retry's progress
        // display.
        if (observedWork != null) {
            observedWork.removeObservers(this);
        }
        observedWork = WorkManager.getInstance(requireContext())
                .getWorkInfoByIdLiveData(workId);
        // Bound to this fragment's lifecycle, so updates stop once the fragment is destroyed.
        observedWork.observe(this, this::render);
    }

    private void render(WorkInfo info) {
        // status is null until onCreateDialog has found the views.
        if (info == null || status == null) {
            return;
        }
        if (info.getState() == WorkInfo.State.SUCCEEDED) {
            status.setText(R.string.print_success);
            dismissAllowingStateLoss();
            return;
        }
        if (info.getState() == WorkInfo.State.FAILED
                || info.getState() == WorkInfo.State.CANCELLED) {
            progress.setVisibility(View.GONE);
            actions.setVisibility(View.VISIBLE);
            // Defaults to NO_FAILED_RECEIPT when the key is absent, as for a request cancelled
            // before it wrote output.
            failedIndex = info.getOutputData().getInt(
                    PrintWorker.KEY_FAILED_RECEIPT_INDEX, PrintWorker.NO_FAILED_RECEIPT);
            String errorName = info.getOutputData().getString(PrintWorker.KEY_ERROR);
            String detail = info.getOutputData().getString(PrintWorker.KEY_DETAIL);
            PrintError error;
            try {
                // A missing or unrecognised error name falls back to UNKNOWN, whose message shows
                // the detail text.
                error = PrintError.valueOf(errorName != null
                        ? errorName : PrintError.UNKNOWN.name());
            } catch (IllegalArgumentException ignored) {
                error = PrintError.UNKNOWN;
            }
            status.setText(errorText(error, detail));
            return;
        }

        // Any other state, such as ENQUEUED, BLOCKED or RUNNING, shows the spinner; the empty
        // string fills the format argument.
        progress.setVisibility(View.VISIBLE);
        actions.setVisibility(View.GONE);
        status.setText(getString(R.string.print_progress, ""));
    }

    private void retry(boolean all) {
        String jobId = requireArguments().getString(ARG_JOB_ID);
        try {
            PrintScheduler scheduler = new PrintScheduler(requireContext());
            // With failedIndex -1, this calls retryFrom(jobId, 0). With index 2 of a 3-receipt
            // job, printing resumes at the third receipt. retryFrom rejects an index at or past
            // the receipt count.
            UUID workId = all
                    ? scheduler.retryAll(jobId)
                    : scheduler.retryFrom(jobId, Math.max(0, failedIndex));
            // A recreated dialog then observes the retry, not the failed request.
            requireArguments().putString(ARG_WORK_ID, workId.toString());
            progress.setVisibility(View.VISIBLE);
            actions.setVisibility(View.GONE);
            observe(workId);
        } catch (IOException | IllegalArgumentException exception) {
            status.setText(getString(R.string.print_error_unknown, exception.getMessage()));
        }
    }

    /**
     * Same mapping as PrintFlow's, using this fragment's resources.
     */
    private CharSequence errorText(PrintError error, String detail) {
        switch (error) {
            case NO_PAPER:
                return getText(R.string.print_error_no_paper);
            case OVERHEAT:
                return getText(R.string.print_error_overheat);
            case LOW_BATTERY:
                return getText(R.string.print_error_low_battery);
            case BUSY:
                return getText(R.string.print_error_busy);
            case PRINTER_UNAVAILABLE:
                return getText(R.string.print_error_unavailable);
            case RAWBT_NOT_INSTALLED:
                return getText(R.string.print_error_rawbt);
            case INVALID_RECEIPT:
                return getText(R.string.print_error_invalid);
            default:
                return getString(R.string.print_error_unknown,
                        detail != null ? detail : "");
        }
    }
}
