/*
 * Stand-in for the Sunmi printer SDK (device library), which can't be had here.
 */
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in printer: always ready, takes every call, and keeps the printed text lines
 * in a static list that printedLines() reads and clearPrintedLines() empties. Each call with a
 * callback reports onRunResult(true) at once.
 */
public class SunmiPrinterService {

    /** Printer state 1: ready. */
    private static final int STATE_READY = 1;

    private static final List<String> PRINTED = new ArrayList<>();
    /** Text after the last newline, printed once its line ends. */
    private static final StringBuilder PENDING = new StringBuilder();

    SunmiPrinterService() {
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
            PENDING.setLength(0);
        }
    }

    public int updatePrinterState() throws RemoteException {
        return STATE_READY;
    }

    public void printerInit(InnerResultCallback callback) throws RemoteException {
        done(callback);
    }

    public void setAlignment(int alignment, InnerResultCallback callback) throws RemoteException {
        done(callback);
    }

    public void setFontSize(float fontSize, InnerResultCallback callback) throws RemoteException {
        done(callback);
    }

    public void sendRAWData(byte[] data, InnerResultCallback callback) throws RemoteException {
        done(callback);
    }

    /** Each newline ends a kept line; text after the last one waits for the next call. */
    public void printText(String text, InnerResultCallback callback) throws RemoteException {
        synchronized (PRINTED) {
            PENDING.append(text);
            int newline;
            while ((newline = PENDING.indexOf("\n")) >= 0) {
                PRINTED.add(PENDING.substring(0, newline));
                PENDING.delete(0, newline + 1);
            }
        }
        done(callback);
    }

    public void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException {
        done(callback);
    }

    public void lineWrap(int lines, InnerResultCallback callback) throws RemoteException {
        done(callback);
    }

    private static void done(InnerResultCallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }
}
