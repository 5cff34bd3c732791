/*
 * Size token and bold flag for the name or value side of an item, converted into PrintCommand
 * values when the compiler emits text.
 */
package com.torlevia.brandpos.printing.template;

import com.torlevia.brandpos.printing.domain.PrintCommand;

/** Per-region text styling from the template's {@code nameStyle}/{@code valueStyle}. */
public final class TemplateTextStyle {

    private final String textSize;
    private final boolean bold;

    /**
     * A null or empty size becomes MEDIUM; any other unknown token is kept as given and resolved
     * only in toCommandSize.
     */
    public TemplateTextStyle(String textSize, boolean bold) {
        this.textSize = textSize != null && textSize.length() > 0
                ? textSize : TemplateKeys.SIZE_MEDIUM;
        this.bold = bold;
    }

    public String getTextSize() {
        return textSize;
    }

    public boolean isBold() {
        return bold;
    }

    /** Maps the declared size token to a print-command size. */
    public PrintCommand.Size toCommandSize() {
        // Matching ignores case, so "large" gives LARGE; anything unmatched, such as "HUGE", falls
        // through to MEDIUM.
        if (TemplateKeys.SIZE_SMALL.equalsIgnoreCase(textSize)) {
            return PrintCommand.Size.SMALL;
        }
        if (TemplateKeys.SIZE_LARGE.equalsIgnoreCase(textSize)) {
            return PrintCommand.Size.LARGE;
        }
        if (TemplateKeys.SIZE_XLARGE.equalsIgnoreCase(textSize)
                || "EXTRA_LARGE".equalsIgnoreCase(textSize)
                || "EXTRA-LARGE".equalsIgnoreCase(textSize)) {
            return PrintCommand.Size.EXTRA_LARGE;
        }
        return PrintCommand.Size.MEDIUM;
    }
}
