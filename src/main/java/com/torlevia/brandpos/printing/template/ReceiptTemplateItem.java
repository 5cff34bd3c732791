/*
 * A single template element as parsed from JSON, normalized so that every string field is non-null
 * and both styles are always present. The compiler checks isDivider before the type, uses
 * isBarcode to choose the barcode path for IMAGE items, and falls back to literal when the value
 * map has no entry or the key is CUSTOM. It shapes each command with toCommandAlign, isTopBottom
 * and the two styles. Key tests ignore case, so "divider" and "DIVIDER" behave the same.
 */
package com.torlevia.brandpos.printing.template;

import com.torlevia.brandpos.printing.domain.PrintCommand;

/**
 * One element inside a template region, with its key, type, literal values,
 * geometry ({@code verticalPosition}, {@code horizontalAlignment}) and styling.
 */
public final class ReceiptTemplateItem {

    private final String key;
    private final String type;
    private final String value;
    private final String valueFr;
    private final int verticalPosition;
    private final String horizontalAlignment;
    private final TemplateTextStyle nameStyle;
    private final TemplateTextStyle valueStyle;

    public ReceiptTemplateItem(
            String key,
            String type,
            String value,
            String valueFr,
            int verticalPosition,
            String horizontalAlignment,
            TemplateTextStyle nameStyle,
            TemplateTextStyle valueStyle) {
        // Nulls become empty strings, so literal, the key tests and the compiler can read these
        // fields without null checks.
        this.key = key != null ? key : "";
        this.type = type != null ? type : "";
        this.value = value != null ? value : "";
        this.valueFr = valueFr != null ? valueFr : "";
        this.verticalPosition = verticalPosition;
        // A null or empty alignment falls back to START. toCommandAlign maps that to Align.START,
        // and isTopBottom rejects it.
        this.horizontalAlignment = horizontalAlignment != null && horizontalAlignment.length() > 0
                ? horizontalAlignment : TemplateKeys.ALIGN_START;
        // A missing style defaults to MEDIUM, not bold, so getNameStyle and getValueStyle never
        // return null.
        this.nameStyle = nameStyle != null ? nameStyle : new TemplateTextStyle(TemplateKeys.SIZE_MEDIUM, false);
        this.valueStyle = valueStyle != null ? valueStyle : new TemplateTextStyle(TemplateKeys.SIZE_MEDIUM, false);
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    /** Template (English) literal value, or an image asset name. */
    public String getValue() {
        return value;
    }

    /** French literal, empty when none. */
    public String getValueFr() {
        return valueFr;
    }

    public int getVerticalPosition() {
        return verticalPosition;
    }

    public String getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public TemplateTextStyle getNameStyle() {
        return nameStyle;
    }

    public TemplateTextStyle getValueStyle() {
        return valueStyle;
    }

    /** Resolves the template literal for the given locale, preferring French. */
    public String literal(String locale) {
        // French is chosen only when the locale starts with "fr" in any case and a French literal
        // exists. For example, locale "fr_CA" with an empty valueFr still returns the English
        // value, as a null locale does.
        if (locale != null && locale.toLowerCase().startsWith("fr") && valueFr.length() > 0) {
            return valueFr;
        }
        return value;
    }

    /** Maps the declarative alignment to a print-command alignment. */
    public PrintCommand.Align toCommandAlign() {
        // Only the center and end families are matched here; START, SPACE-BETWEEN,
        // TOP-BOTTOM-START and any unknown token all fall through to Align.START.
        if (TemplateKeys.ALIGN_CENTER.equalsIgnoreCase(horizontalAlignment)
                || TemplateKeys.ALIGN_TOP_BOTTOM_CENTER.equalsIgnoreCase(horizontalAlignment)) {
            return PrintCommand.Align.CENTER;
        }
        if (TemplateKeys.ALIGN_END.equalsIgnoreCase(horizontalAlignment)
                || TemplateKeys.ALIGN_TOP_BOTTOM_END.equalsIgnoreCase(horizontalAlignment)) {
            return PrintCommand.Align.END;
        }
        return PrintCommand.Align.START;
    }

    /** True for {@code TOP-BOTTOM-*} alignments that stack label above value. */
    public boolean isTopBottom() {
        // This is a prefix match on the upper-cased token, so "top-bottom-end" counts; the printed
        // alignment still comes from toCommandAlign.
        return horizontalAlignment != null
                && horizontalAlignment.toUpperCase().startsWith("TOP-BOTTOM");
    }

    public boolean isCustom() {
        return TemplateKeys.KEY_CUSTOM.equalsIgnoreCase(key);
    }

    public boolean isDivider() {
        return TemplateKeys.KEY_DIVIDER.equalsIgnoreCase(key);
    }

    public boolean isBarcode() {
        return TemplateKeys.KEY_BARCODE.equalsIgnoreCase(key);
    }
}
