package com.torlevia.brandpos.ui;

/**
 * A content fragment that accepts section filter updates.
 */
public interface SectionFilterTarget {
    /**
     * Takes both the filter index and the search query in one call.
     */
    void setFilter(int filter, String searchQuery);
}
