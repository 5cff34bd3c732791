package com.torlevia.brandpos.printing.domain;

/** Strategy for concrete receipt output. */
public interface PrinterBackend {
    String getName();
    /**
     * Reports whether the printer is ready, using the same result type as print.
     */
    PrintResult preflight();
    PrintResult print(Receipt receipt);
}
