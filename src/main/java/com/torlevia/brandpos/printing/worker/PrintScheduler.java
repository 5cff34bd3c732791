package com.torlevia.brandpos.printing.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.torlevia.brandpos.printing.data.PrintJobStore;
import com.torlevia.brandpos.printing.domain.PrintJob;

import java.io.IOException;
import java.util.UUID;

/**
 * Durable enqueue API for the single persistent printer. All jobs share
 * one unique chain: jobs are saved before they are enqueued, and jobs and
 * retries use APPEND_OR_REPLACE so a failed chain does not block them.
 */
public final class PrintScheduler {
    /**
     * Every job shares this one unique name, so print requests run strictly one after another.
     */
    public static final String UNIQUE_QUEUE_NAME = "persistent-print-queue";

    private final PrintJobStore store;
    private final WorkManager workManager;

    public PrintScheduler(Context context) {
        // The application context is kept because the scheduler outlives any screen.
        Context appContext = context.getApplicationContext();
        this.store = new PrintJobStore(appContext);
        this.workManager = WorkManager.getInstance(appContext);
    }

    /**
     * Package-private so a store and WorkManager can be supplied directly.
     */
    PrintScheduler(PrintJobStore store, WorkManager workManager) {
        this.store = store;
        this.workManager = workManager;
    }

    /** Persists first, then appends one queued worker after earlier jobs. */
    public UUID schedule(PrintJob job) throws IOException {
        // Saved before enqueueing so the worker always finds the job; if the save throws, nothing
        // is enqueued.
        store.save(job);
        // APPEND_OR_REPLACE, as for retries, so a failed or cancelled earlier request does not
        // end this one without running it.
        return enqueue(job.getId(), ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    /** Retries from the receipt that failed, skipping the ones before it. */
    public UUID retryFrom(String jobId, int failedReceiptIndex) throws IOException {
        PrintJob job = requireJob(jobId);
        int size = job.getReceipts().size();
        // Valid range is 0 to size - 1; an empty job cannot be retried this way.
        if (failedReceiptIndex < 0 || failedReceiptIndex >= size) {
            throw new IllegalArgumentException("Invalid failed receipt index");
        }
        job.setNextReceiptIndex(failedReceiptIndex);
        store.save(job);
        // APPEND_OR_REPLACE starts a fresh chain when the previous one failed, so a retry is not
        // blocked by it.
        return enqueue(jobId, ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    /** Retries the entire batch from the first receipt. */
    public UUID retryAll(String jobId) throws IOException {
        PrintJob job = requireJob(jobId);
        job.setNextReceiptIndex(0);
        store.save(job);
        return enqueue(jobId, ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    private PrintJob requireJob(String jobId) throws IOException {
        PrintJob job = store.load(jobId);
        if (job == null) {
            // Completed jobs are deleted, so retrying a finished job ends here.
            throw new IOException("Print job not found: " + jobId);
        }
        return job;
    }

    private UUID enqueue(String jobId, ExistingWorkPolicy policy) {
        Data input = new Data.Builder()
                .putString(PrintWorker.KEY_JOB_ID, jobId)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PrintWorker.class)
                .setInputData(input)
                .build();
        workManager.enqueueUniqueWork(UNIQUE_QUEUE_NAME, policy, request);
        // The request id is what the status dialog observes.
        return request.getId();
    }
}
