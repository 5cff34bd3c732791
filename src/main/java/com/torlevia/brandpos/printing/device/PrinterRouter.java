/*
 * Chooses one printer backend, once, when it is constructed, from manufacturer and model strings
 * that default to the Build values. After that it forwards getName, preflight and print to that
 * backend unchanged. select makes the decision from the strings alone, and selectBackend turns its
 * result into a backend instance.
 */
package com.torlevia.brandpos.printing.device;

import android.content.Context;
import android.os.Build;

import com.torlevia.brandpos.printing.domain.PrintResult;
import com.torlevia.brandpos.printing.domain.PrinterBackend;
import com.torlevia.brandpos.printing.domain.Receipt;

import java.util.Locale;

/** Picks a printer backend from the device manufacturer and model and delegates to it. */
public final class PrinterRouter implements PrinterBackend {

    private final PrinterBackend backend;

    public PrinterRouter(Context context) {
        this(context, Build.MANUFACTURER, Build.MODEL);
    }

    PrinterRouter(Context context, String manufacturer, String model) {
        backend = selectBackend(context, manufacturer, model);
    }

    static BackendType select(String manufacturer, String model) {
        // Both values are trimmed and upper-cased with a fixed locale, and null becomes "", so "
        // tps900 " still matches the prefix check.
        String maker = normalize(manufacturer);
        String deviceModel = normalize(model);
        // Order decides ties: model prefix TPS, then the exact model list, then "SUNMI" in either
        // string, then the default. For example, manufacturer "SUNMI" with model "N5" selects
        // NEXGO, because the model check runs first.
        if (deviceModel.startsWith("TPS")) {
            return BackendType.TELPO;
        }
        if (isNexgoModel(deviceModel)) {
            return BackendType.NEXGO;
        }
        if (maker.contains("SUNMI") || deviceModel.contains("SUNMI")) {
            return BackendType.SUNMI;
        }
        return BackendType.RAWBT;
    }

    /**
     * getBackend and route return the same instance chosen at construction, and neither re-reads
     * the device properties.
     */
    public PrinterBackend getBackend() {
        return backend;
    }

    public PrinterBackend route() {
        return backend;
    }

    @Override
    public String getName() {
        return backend.getName();
    }

    @Override
    public PrintResult preflight() {
        return backend.preflight();
    }

    @Override
    public PrintResult print(Receipt receipt) {
        return backend.print(receipt);
    }

    private static PrinterBackend selectBackend(
            Context context,
            String manufacturer,
            String model) {
        switch (select(manufacturer, model)) {
            case TELPO:
                return new TelpoPrinterBackend(context);
            case NEXGO:
                return new NexgoPrinterBackend(context);
            case SUNMI:
                return new SunmiPrinterBackend(context);
            case RAWBT:
            // select never returns anything other than the four constants; default is here so that
            // every path through the switch returns a value.
            default:
                return new RawBtPrinterBackend(context);
        }
    }

    private static boolean isNexgoModel(String model) {
        // Requires an exact, whole-string match after normalization, so "N5S" has its own entry
        // and a model such as "N5 PLUS" does not match.
        return model.equals("P100") || model.equals("N3") || model.equals("N5")
                || model.equals("N5S") || model.equals("N6");
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.US);
    }

    /**
     * Result type of select; each constant maps to exactly one backend class in selectBackend.
     */
    enum BackendType {
        TELPO,
        NEXGO,
        SUNMI,
        RAWBT
    }
}
