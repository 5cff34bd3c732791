/*
 * Sends a receipt to an installed external print app. The whole ESC/POS job from
 * PrinterSupport.toEscPos is encoded as Base64 and opened in that app as a rawbt:base64, URI.
 * preflight only checks that the package is installed, and print runs preflight first.
 */
package com.torlevia.brandpos.printing.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import com.torlevia.brandpos.printing.domain.PrintError;
import com.torlevia.brandpos.printing.domain.PrintResult;
import com.torlevia.brandpos.printing.domain.PrinterBackend;
import com.torlevia.brandpos.printing.domain.Receipt;

public final class RawBtPrinterBackend implements PrinterBackend {
    private static final String RAWBT_PACKAGE = "ru.a402d.rawbtprinter";

    private final Context context;

    public RawBtPrinterBackend(Context context) {
        Context application = context.getApplicationContext();
        // Keeps the application context, which lives as long as the process, and falls back to the
        // given context when that is null.
        this.context = application != null ? application : context;
    }

    @Override
    public String getName() {
        return "RawBT";
    }

    @Override
    public PrintResult preflight() {
        try {
            // Throws NameNotFoundException when the package is absent.
            context.getPackageManager().getPackageInfo(RAWBT_PACKAGE, 0);
            return PrintResult.success();
        } catch (PackageManager.NameNotFoundException error) {
            return PrintResult.failure(PrintError.RAWBT_NOT_INSTALLED, "RawBT Printer is not installed");
        }
    }

    @Override
    public PrintResult print(Receipt receipt) {
        if (receipt == null || receipt.getCommands() == null) {
            return PrintResult.failure(PrintError.INVALID_RECEIPT, "Receipt is null");
        }
        PrintResult available = preflight();
        if (!available.isSuccessful()) {
            return available;
        }
        try {
            // NO_WRAP keeps the Base64 text on one line so it can sit inside the URI.
            String encoded = Base64.encodeToString(PrinterSupport.toEscPos(context, receipt.getCommands()), Base64.NO_WRAP);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rawbt:base64," + encoded));
            // Restricts the intent to that one package; NEW_TASK is required to start an activity
            // from a non-activity context.
            intent.setPackage(RAWBT_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Success means the app was launched with the data, not that the paper has printed.
            return PrintResult.success();
        } catch (ActivityNotFoundException error) {
            return PrintResult.failure(PrintError.RAWBT_NOT_INSTALLED, "RawBT Printer cannot handle rawbt:base64");
        } catch (IllegalArgumentException error) {
            // Missing images, empty barcode values and unsupported command types arrive here with
            // their messages.
            return PrintResult.failure(PrintError.INVALID_RECEIPT, error.getMessage());
        } catch (Throwable error) {
            return PrintResult.failure(PrintError.PRINTER_UNAVAILABLE,
                    error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName());
        }
    }
}
