/*
 * Stand-in for the Telpo TPS550 SDK (device library), which can't be had here.
 */
package com.telpo.tps550.api.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.telpo.tps550.api.TelpoException;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in printer: always ready (status 0, paper present), takes every call, and keeps
 * the printed text lines in a static list that printedLines() reads and clearPrintedLines()
 * empties.
 */
public class UsbThermalPrinter {

    /** Status 0: ready, paper present. */
    private static final int STATUS_OK = 0;

    private static final List<String> PRINTED = new ArrayList<>();

    /** Text added since the last printString(). */
    private final StringBuilder pending = new StringBuilder();

    public UsbThermalPrinter(Context context) {
    }

    /** A copy of the text lines printed so far. */
    public static List<String> printedLines() {
        synchronized (PRINTED) {
            return new ArrayList<>(PRINTED);
        }
    }

    public static void clearPrintedLines() {
        synchronized (PRINTED) {
            PRINTED.clear();
        }
    }

    public void start(int type) throws TelpoException {
    }

    public void stop() {
    }

    public int checkStatus() throws TelpoException {
        return STATUS_OK;
    }

    public void setGray(int level) throws TelpoException {
    }

    public void setFontSize(int size) throws TelpoException {
    }

    public void setTextSize(int size) throws TelpoException {
    }

    public void setBold(boolean bold) throws TelpoException {
    }

    /** Spelled as the device SDK spells it. */
    public void setAlgin(int mode) throws TelpoException {
    }

    public void addString(String text) throws TelpoException {
        pending.append(text);
    }

    /** Prints the added text as one line. */
    public void printString() throws TelpoException {
        synchronized (PRINTED) {
            PRINTED.add(pending.toString());
        }
        pending.setLength(0);
    }

    public void printLogo(Bitmap bitmap, boolean isBuffer) throws TelpoException {
    }

    public void walkPaper(int lines) throws TelpoException {
    }
}
