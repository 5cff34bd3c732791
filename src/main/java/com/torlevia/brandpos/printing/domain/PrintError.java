/*
 * Failure categories carried by PrintResult; NONE marks success.
 */
package com.torlevia.brandpos.printing.domain;

public enum PrintError {
    NONE,
    NO_PAPER,
    OVERHEAT,
    LOW_BATTERY,
    BUSY,
    PRINTER_UNAVAILABLE,
    RAWBT_NOT_INSTALLED,
    INVALID_RECEIPT,
    UNKNOWN
}
