package com.torlevia.brandpos.printing.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Resolved receipt layout: header, footer and content regions, each an ordered
 * list of {@link ReceiptTemplateItem} elements.
 *
 * <p>A template is either <em>header/footer</em> style or <em>content-only</em>
 * style.</p>
 */
public final class ReceiptTemplate {

    private final List<ReceiptTemplateItem> header;
    private final List<ReceiptTemplateItem> footer;
    private final List<ReceiptTemplateItem> content;

    public ReceiptTemplate(List<ReceiptTemplateItem> header,
                           List<ReceiptTemplateItem> footer,
                           List<ReceiptTemplateItem> content) {
        this.header = copy(header);
        this.footer = copy(footer);
        this.content = copy(content);
    }

    /**
     * Null and empty regions both become the shared immutable empty list. Anything else is copied
     * and wrapped, so later changes to the caller's list do not reach the template, and the
     * getters cannot be used to modify it.
     */
    private static List<ReceiptTemplateItem> copy(List<ReceiptTemplateItem> source) {
        if (source == null || source.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<ReceiptTemplateItem>(source));
    }

    public List<ReceiptTemplateItem> getHeader() {
        return header;
    }

    public List<ReceiptTemplateItem> getFooter() {
        return footer;
    }

    public List<ReceiptTemplateItem> getContent() {
        return content;
    }

    /** True when the template declares header/footer regions (header+footer+content style). */
    public boolean hasHeaderFooter() {
        // One item in either region switches the compiler to header/footer mode, in which the
        // content region is never emitted.
        return !header.isEmpty() || !footer.isEmpty();
    }

    /** True when no region declares any item. */
    public boolean isEmpty() {
        return header.isEmpty() && footer.isEmpty() && content.isEmpty();
    }
}
