/*
 * Immutable outcome of a printer call: success carries NONE and a null detail, while failure
 * carries an error category and optional text.
 */
package com.torlevia.brandpos.printing.domain;

public final class PrintResult {
    private final boolean successful;
    private final PrintError error;
    private final String detail;

    private PrintResult(boolean successful, PrintError error, String detail) {
        this.successful = successful;
        this.error = error;
        this.detail = detail;
    }

    public static PrintResult success() { return new PrintResult(true, PrintError.NONE, null); }
    public static PrintResult failure(PrintError error, String detail) {
        // A null error becomes UNKNOWN, so getError never returns null.
        return new PrintResult(false, error == null ? PrintError.UNKNOWN : error, detail);
    }
    public boolean isSuccessful() { return successful; }
    public PrintError getError() { return error; }
    public String getDetail() { return detail; }
}
