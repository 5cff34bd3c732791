/*
 * Drives a USB thermal printer through the vendor SDK. preflight starts the device, reads its
 * status and stops it. print does the same status check, then runs the receipt's commands in
 * order: text lines get font, bold and alignment first, images and barcodes are printed as
 * bitmaps, and feeds walk the paper. Both entry points hold one static lock and use one lazily
 * created printer shared by every instance. Once a printer is obtained it is always stopped in a
 * finally block, and SDK exceptions and numeric status codes are turned into PrintResult failures
 * instead of being thrown.
 */
package com.torlevia.brandpos.printing.device;

import android.content.Context;
import android.graphics.Bitmap;

import com.torlevia.brandpos.printing.domain.PrintCommand;
import com.torlevia.brandpos.printing.domain.PrintError;
import com.torlevia.brandpos.printing.domain.PrintResult;
import com.torlevia.brandpos.printing.domain.PrinterBackend;
import com.torlevia.brandpos.printing.domain.Receipt;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.printer.LowPowerException;
import com.telpo.tps550.api.printer.NoPaperException;
import com.telpo.tps550.api.printer.OverHeatException;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

/** Native Telpo SDK backend with printer status checks before every print job. */
public final class TelpoPrinterBackend implements PrinterBackend {
    /**
     * Static so that every backend instance serializes on the same lock that guards the shared
     * printer.
     */
    private static final Object LOCK = new Object();
    /**
     * Passed to setGray once per print job, right after start.
     */
    private static final int GRAY_LEVEL = 7;
    /**
     * step() maps each requested feed amount onto one of these three walkPaper values.
     */
    private static final int SMALL_STEP = 1;
    private static final int MEDIUM_STEP = 2;
    private static final int LARGE_STEP = 15;

    /**
     * Created on first use by printer() and then reused by all instances, so it stays bound to the
     * context of whichever instance created it; it is only read or written while LOCK is held.
     */
    private static UsbThermalPrinter sharedPrinter;
    private final Context context;

    public TelpoPrinterBackend(Context context) {
        // The application context is kept when available so the statically held printer does not
        // retain a shorter-lived context; the given context is the fallback when
        // getApplicationContext returns null.
        Context application = context.getApplicationContext();
        this.context = application == null ? context : application;
    }

    @Override
    public String getName() { return "Telpo"; }

    @Override
    public PrintResult preflight() {
        synchronized (LOCK) {
            UsbThermalPrinter printer;
            try {
                // Building the printer can fail, and that is reported as a result; no stop is
                // attempted because there is nothing to stop.
                printer = printer();
            } catch (Throwable exception) {
                return failure(exception);
            }

            try {
                printer.start(0);
                return statusResult(printer.checkStatus());
            } catch (TelpoException error) {
                // Query the status once more before reporting the original error.
                try {
                    // A successful second query replaces the exception, so a start failure whose
                    // status reads 1 is reported as NO_PAPER rather than as the SDK error.
                    return statusResult(printer.checkStatus());
                } catch (TelpoException ignored) {
                    // The second query also failed, so the first exception is the one that gets
                    // mapped.
                    return failure(error);
                }
            } catch (Throwable exception) {
                return failure(exception);
            } finally {
                // Runs after the return value is computed, so a stop failure cannot change the
                // reported result.
                stopQuietly(printer);
            }
        }
    }

    @Override
    public PrintResult print(Receipt receipt) {
        // Checked before taking the lock, so a bad receipt fails at once without waiting on
        // another job.
        if (receipt == null || receipt.getCommands() == null)
            return PrintResult.failure(PrintError.INVALID_RECEIPT, "Receipt is null");
        synchronized (LOCK) {
            UsbThermalPrinter printer;
            try {
                printer = printer();
            } catch (Throwable exception) {
                return failure(exception);
            }

            try {
                printer.start(0);
                printer.setGray(GRAY_LEVEL);
                PrintResult status = statusResult(printer.checkStatus());
                // A bad status ends the job before anything is printed; finally still stops the
                // printer.
                if (!status.isSuccessful()) return status;

                // Commands run in list order, and the first failure ends the job, so lines already
                // printed stay on paper and later commands are skipped.
                for (PrintCommand command : receipt.getCommands()) {
                    switch (command.getType()) {
                        case TEXT:
                        case NAME_VALUE:
                        case DIVIDER:
                            writeLine(printer, command);
                            break;
                        case IMAGE:
                            setAlign(printer, command.getAlign());
                            // require throws IllegalArgumentException for a missing bitmap, which
                            // failure() reports as INVALID_RECEIPT.
                            Bitmap logo = require(
                                    PrinterSupport.loadImage(context, command.getValue()),
                                    "Image not found: " + command.getValue());
                            printer.printLogo(logo, false);
                            break;
                        case BARCODE:
                            setAlign(printer, command.getAlign());
                            Bitmap barcode = require(
                                    PrinterSupport.code128(command.getValue()),
                                    "Unable to generate barcode");
                            printer.printLogo(barcode, true);
                            break;
                        case FEED:
                            printer.walkPaper(step(command.getAmount()));
                            break;
                        // No current Type reaches this; a constant added to the enum without a
                        // case here fails the job at that command.
                        default:
                            return PrintResult.failure(PrintError.INVALID_RECEIPT,
                                    "Unsupported command: " + command.getType());
                    }
                }
                return PrintResult.success();
            } catch (Throwable exception) {
                return failure(exception);
            } finally {
                stopQuietly(printer);
            }
        }
    }

    /**
     * Example: 0 or 1 gives 1, 2 gives 2, and 3 or more gives 15; negative input also gives 1.
     */
    private static int step(int requestedLines) {
        if (requestedLines <= SMALL_STEP) return SMALL_STEP;
        if (requestedLines == MEDIUM_STEP) return MEDIUM_STEP;
        return LARGE_STEP;
    }

    /**
     * Not synchronized itself; it relies on both callers holding LOCK. A constructor exception
     * leaves sharedPrinter null, so the next call tries again.
     */
    private UsbThermalPrinter printer() {
        if (sharedPrinter == null) sharedPrinter = new UsbThermalPrinter(context);
        return sharedPrinter;
    }

    /**
     * Size, bold and alignment are set before every line, so each command's style is explicit. The
     * text from PrinterSupport.commandText is buffered with addString and then printed with
     * printString.
     */
    private static void writeLine(UsbThermalPrinter printer, PrintCommand command)
            throws TelpoException {
        applyFont(printer, command.getSize());
        printer.setBold(command.isBold());
        setAlign(printer, command.getAlign());
        printer.addString(PrinterSupport.commandText(command));
        printer.printString();
    }

    /**
     * SMALL, LARGE and EXTRA_LARGE each have their own pair of values; MEDIUM falls to the else
     * branch, and the constructor defaults size to MEDIUM, so null never reaches here.
     */
    private static void applyFont(UsbThermalPrinter printer, PrintCommand.Size size)
            throws TelpoException {
        if (size == PrintCommand.Size.SMALL) {
            printer.setFontSize(1); printer.setTextSize(18);
        } else if (size == PrintCommand.Size.LARGE) {
            printer.setFontSize(2); printer.setTextSize(44);
        } else if (size == PrintCommand.Size.EXTRA_LARGE) {
            printer.setFontSize(2); printer.setTextSize(58);
        } else {
            printer.setFontSize(2); printer.setTextSize(22);
        }
    }

    private static void setAlign(UsbThermalPrinter printer, PrintCommand.Align align)
            throws TelpoException {
        // CENTER gives 1, END gives 2, and START gives 0.
        printer.setAlgin(align == PrintCommand.Align.CENTER ? 1
                : (align == PrintCommand.Align.END ? 2 : 0));
    }

    private static Bitmap require(Bitmap bitmap, String error) {
        if (bitmap == null) throw new IllegalArgumentException(error);
        return bitmap;
    }

    private static void stopQuietly(UsbThermalPrinter printer) {
        // Any stop failure is swallowed so it never replaces the job's own result.
        try { printer.stop(); } catch (Throwable ignored) { }
    }

    /**
     * Codes 0 to 3 map to success, NO_PAPER, OVERHEAT and BUSY. Any other code becomes
     * PRINTER_UNAVAILABLE with the number in the detail, for example 4 gives "Telpo printer status
     * 4".
     */
    private static PrintResult statusResult(int status) {
        if (status == 0)
            return PrintResult.success();
        if (status == 1)
            return PrintResult.failure(PrintError.NO_PAPER, "Telpo printer has no paper");
        if (status == 2)
            return PrintResult.failure(PrintError.OVERHEAT, "Telpo printer is overheated");
        if (status == 3)
            return PrintResult.failure(PrintError.BUSY, "Telpo printer buffer is full");
        return PrintResult.failure(PrintError.PRINTER_UNAVAILABLE,
                "Telpo printer status " + status);
    }

    /**
     * The specific SDK types are checked first and pass through their message, which may be null.
     * In the fallback a null message is replaced by the simple class name, so a bare
     * NullPointerException gives "NullPointerException".
     */
    private static PrintResult failure(Throwable exception) {
        if (exception instanceof NoPaperException)
            return PrintResult.failure(PrintError.NO_PAPER, exception.getMessage());
        if (exception instanceof OverHeatException)
            return PrintResult.failure(PrintError.OVERHEAT, exception.getMessage());
        if (exception instanceof LowPowerException)
            return PrintResult.failure(PrintError.LOW_BATTERY, exception.getMessage());
        if (exception instanceof IllegalArgumentException)
            return PrintResult.failure(PrintError.INVALID_RECEIPT, exception.getMessage());
        return PrintResult.failure(PrintError.PRINTER_UNAVAILABLE,
                exception.getMessage() == null
                        ? exception.getClass().getSimpleName() : exception.getMessage());
    }
}
