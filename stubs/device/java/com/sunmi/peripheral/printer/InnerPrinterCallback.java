/*
 * Stand-in for the Sunmi printer SDK (device library), which can't be had here.
 */
package com.sunmi.peripheral.printer;

/** Told when the printer service is bound and when it is lost. */
public abstract class InnerPrinterCallback {

    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
