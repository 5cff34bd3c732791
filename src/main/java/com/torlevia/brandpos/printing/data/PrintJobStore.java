/*
 * Keeps each print job as a UTF-8 JSON file named after its ID inside one directory, serialized
 * with Gson. save writes the job to a sibling temp file, forces it to disk and renames it onto the
 * target. load parses the file and checks that the stored ID matches the requested one, and delete
 * removes the file. The public operations are synchronized on the store instance, and each one
 * passes the ID through fileFor, which rejects anything that is not a plain file-name token before
 * any path is built.
 */
package com.torlevia.brandpos.printing.data;

import android.content.Context;

import com.torlevia.brandpos.printing.domain.PrintJob;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Persists one atomically replaced JSON file per print job. */
public final class PrintJobStore {

    private static final String DIRECTORY_NAME = "print_jobs";
    private static final String FILE_SUFFIX = ".json";
    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;
    private final Gson gson;

    public PrintJobStore(Context context) {
        // The context is used only to resolve the app's private files directory and is not kept in
        // a field.
        this(new File(context.getApplicationContext().getFilesDir(), DIRECTORY_NAME), new Gson());
    }

    public PrintJobStore(File directory) {
        this(directory, new Gson());
    }

    /**
     * Package-private, so only code in this package can supply its own Gson; both arguments are
     * required.
     */
    PrintJobStore(File directory, Gson gson) {
        if (directory == null) {
            throw new IllegalArgumentException("directory == null");
        }
        if (gson == null) {
            throw new IllegalArgumentException("gson == null");
        }
        this.directory = directory;
        this.gson = gson;
    }

    public synchronized void save(PrintJob job) throws IOException {
        if (job == null) {
            throw new IllegalArgumentException("job == null");
        }
        // The directory is created on the first save only; load and delete never create it.
        ensureDirectory();

        File target = fileFor(job.getId());
        // For ID "job-1" the temp file is "job-1.json.tmp" in the same directory, so the rename
        // stays within one directory.
        File temp = new File(directory, target.getName() + TEMP_SUFFIX);
        boolean committed = false;
        try {
            // Append is false, so any leftover temp file from an earlier failed save is truncated
            // rather than extended.
            try (FileOutputStream stream = new FileOutputStream(temp, false)) {
                Writer writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
                gson.toJson(job, writer);
                // OutputStreamWriter buffers characters, so flush must push them into the stream
                // before sync, or the synced file could be incomplete.
                writer.flush();
                // Forces the bytes to storage before the rename, so the renamed file does not
                // point at data still held in memory.
                stream.getFD().sync();
            }
            // renameTo reports failure by returning false instead of throwing, so it is turned
            // into an IOException here.
            if (!temp.renameTo(target)) {
                throw new IOException("Unable to atomically replace print job " + job.getId());
            }
            committed = true;
        } finally {
            // Any failure in serialization, writing or renaming removes the partial temp file; the
            // delete result is ignored so the original exception still propagates.
            if (!committed && temp.exists()) {
                //noinspection ResultOfMethodCallIgnored
                temp.delete();
            }
        }
    }

    public synchronized PrintJob load(String id) throws IOException {
        File file = fileFor(id);
        // A missing file, or a directory with that name, yields null rather than an exception.
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream stream = new FileInputStream(file)) {
            Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            PrintJob job;
            try {
                // Gson throws unchecked parse exceptions; wrapping them means callers handle a
                // corrupt file through the same IOException as a read error.
                job = gson.fromJson(reader, PrintJob.class);
            } catch (JsonParseException exception) {
                throw new IOException("Invalid persisted print job " + id, exception);
            }
            // Gson returns null for an empty file, and a file whose content names another ID is
            // rejected rather than returned under the wrong key.
            if (job == null || !id.equals(job.getId())) {
                throw new IOException("Persisted print job ID does not match " + id);
            }
            return job;
        }
    }

    public synchronized boolean delete(String id) throws IOException {
        File file = fileFor(id);
        // Returns false when there is nothing to delete and true only after the file is actually
        // gone.
        if (!file.exists()) {
            return false;
        }
        if (!file.delete()) {
            throw new IOException("Unable to delete print job " + id);
        }
        return true;
    }

    private void ensureDirectory() throws IOException {
        if (directory.isDirectory()) {
            return;
        }
        // A plain file sitting at the directory path and a failed mkdirs both end in the same
        // IOException.
        if (directory.exists() || !directory.mkdirs()) {
            throw new IOException("Unable to create print job directory");
        }
    }

    private File fileFor(String id) {
        // Only letters, digits, dot, underscore and hyphen pass, and "." and ".." are refused even
        // though they match the pattern; null also throws IllegalArgumentException here. For
        // example, "order-42" maps to "order-42.json".
        if (id == null || id.length() == 0 || !id.matches("[A-Za-z0-9._-]+")
                || ".".equals(id) || "..".equals(id)) {
            throw new IllegalArgumentException("Invalid print job ID");
        }
        return new File(directory, id + FILE_SUFFIX);
    }
}
