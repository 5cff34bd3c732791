/*
 * Stand-in for the Sunmi printer SDK (device library), which can't be had here.
 */
package com.sunmi.peripheral.printer;

import android.content.Context;

/** Binds the stand-in printer service. */
public final class InnerPrinterManager {

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    private InnerPrinterManager() {
    }

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always succeeds: the callback gets a stand-in service at once, on the caller's thread,
     * before this returns true.
     */
    public boolean bindService(Context context, InnerPrinterCallback callback) {
        callback.onConnected(new SunmiPrinterService());
        return true;
    }
}
