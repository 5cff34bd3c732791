/*
 * Immutable pair of a title and a meta text for one report row.
 */
package com.torlevia.brandpos.reports.ui;

public final class ReportRow {
    public final String title;
    public final String meta;

    public ReportRow(String title, String meta) {
        this.title = title;
        this.meta = meta;
    }
}
