/*
 * Immutable result of a template load. Success carries the template with PrintError.NONE and no
 * detail; failure carries no template, an error and a message.
 */
package com.torlevia.brandpos.printing.template;

import com.torlevia.brandpos.printing.domain.PrintError;

/** Outcome of loading a receipt template, carrying failure detail on error. */
public final class TemplateLoadResult {

    private final ReceiptTemplate template;
    private final PrintError error;
    private final String detail;

    private TemplateLoadResult(ReceiptTemplate template, PrintError error, String detail) {
        this.template = template;
        this.error = error;
        this.detail = detail;
    }

    public static TemplateLoadResult success(ReceiptTemplate template) {
        return new TemplateLoadResult(template, PrintError.NONE, null);
    }

    /**
     * A null error becomes INVALID_RECEIPT, so a failure never reports NONE.
     */
    public static TemplateLoadResult failure(PrintError error, String detail) {
        return new TemplateLoadResult(null, error != null ? error : PrintError.INVALID_RECEIPT, detail);
    }

    /**
     * Both checks are needed: success(null) reports NONE but has no template, so it still counts
     * as unsuccessful.
     */
    public boolean isSuccessful() {
        return template != null && error == PrintError.NONE;
    }

    public ReceiptTemplate getTemplate() {
        return template;
    }

    public PrintError getError() {
        return error;
    }

    public String getDetail() {
        return detail;
    }
}
