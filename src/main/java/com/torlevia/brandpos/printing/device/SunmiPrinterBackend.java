/*
 * Prints a receipt through the Sunmi inner printer service, which is bound lazily and shared
 * across calls. requireService binds and waits for the connection callback, which stores the
 * service and releases connectionLatch; onDisconnected clears the service so the next call binds
 * again. print checks the printer state and sends each command through the service's own calls. It
 * then waits on a callback attached to a final line wrap to learn how the job ended, and errors
 * from any step come back as PrintResult failures.
 */
package com.torlevia.brandpos.printing.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.torlevia.brandpos.printing.domain.PrintCommand;
import com.torlevia.brandpos.printing.domain.PrintError;
import com.torlevia.brandpos.printing.domain.PrintResult;
import com.torlevia.brandpos.printing.domain.PrinterBackend;
import com.torlevia.brandpos.printing.domain.Receipt;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SunmiPrinterBackend implements PrinterBackend {
    /**
     * The bind waits up to 5 seconds for the connection; a print waits up to 20 seconds for its
     * final callback.
     */
    private static final long BIND_TIMEOUT_SECONDS = 5L;
    private static final long PRINT_TIMEOUT_SECONDS = 20L;

    private final Context context;
    private final Object serviceLock = new Object();
    /**
     * Written from the service callbacks and read by calling threads, hence volatile; null means
     * not connected.
     */
    private volatile SunmiPrinterService service;
    private volatile CountDownLatch connectionLatch;

    private final InnerPrinterCallback connection = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService connectedService) {
            // The service is stored before the latch is released, so a thread woken by countDown
            // sees it.
            service = connectedService;
            CountDownLatch latch = connectionLatch;
            if (latch != null) {
                latch.countDown();
            }
        }

        @Override
        protected void onDisconnected() {
            service = null;
        }
    };

    public SunmiPrinterBackend(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    @Override
    public String getName() {
        return "Sunmi";
    }

    @Override
    public PrintResult preflight() {
        try {
            SunmiPrinterService printer = requireService();
            // Only state 1 counts as ready; stateResult maps the rest.
            return stateResult(printer.updatePrinterState());
        } catch (Throwable error) {
            return failure(error);
        }
    }

    @Override
    public PrintResult print(Receipt receipt) {
        if (receipt == null || receipt.getCommands() == null) {
            return PrintResult.failure(PrintError.INVALID_RECEIPT, "Receipt is null");
        }
        try {
            SunmiPrinterService printer = requireService();
            PrintResult state = stateResult(printer.updatePrinterState());
            if (!state.isSuccessful()) {
                return state;
            }
            // printerInit starts the job from default printer settings before the first command.
            printer.printerInit(null);
            for (PrintCommand command : receipt.getCommands()) {
                printCommand(printer, command);
            }
            // The final line wrap carries the callback that reports the outcome of the whole job.
            CountDownLatch completed = new CountDownLatch(1);
            // The holder lets the callback record a failure, since a captured local cannot be
            // reassigned; its volatile field makes the write visible to the waiting thread.
            CallbackResult callbackResult = new CallbackResult();
            printer.lineWrap(3, new InnerResultCallback() {
                @Override
                public void onRunResult(boolean isSuccess) {
                    // A success report leaves failure null, so the job ends as success.
                    if (!isSuccess) {
                        callbackResult.failure = PrintResult.failure(PrintError.UNKNOWN, "Sunmi printer rejected the job");
                    }
                    completed.countDown();
                }

                @Override
                public void onReturnString(String result) {
                    completed.countDown();
                }

                @Override
                public void onRaiseException(int code, String message) {
                    callbackResult.failure = mapMessage(code, message);
                    completed.countDown();
                }

                @Override
                public void onPrintResult(int code, String message) {
                    if (code != 0) {
                        callbackResult.failure = mapMessage(code, message);
                    }
                    completed.countDown();
                }
            });
            // Whichever callback arrives first releases the wait; if none arrives within 20
            // seconds the job is reported as BUSY.
            if (!completed.await(PRINT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return PrintResult.failure(PrintError.BUSY, "Timed out waiting for Sunmi printer");
            }
            return callbackResult.failure != null ? callbackResult.failure : PrintResult.success();
        } catch (InterruptedException error) {
            // Restores the interrupt flag; this also covers an interrupt during the bind wait in
            // requireService.
            Thread.currentThread().interrupt();
            return PrintResult.failure(PrintError.BUSY, "Sunmi print interrupted");
        } catch (Throwable error) {
            return failure(error);
        }
    }

    private void printCommand(SunmiPrinterService printer, PrintCommand command) throws Exception {
        switch (command.getType()) {
            case TEXT:
            case NAME_VALUE:
            case DIVIDER:
                printer.setAlignment(PrinterSupport.alignment(command.getAlign()), null);
                // Font size uses the pixel sizes from PrinterSupport.textSize, e.g. 24 for normal
                // text.
                printer.setFontSize(PrinterSupport.textSize(command.getSize()), null);
                // Bold is set by sending the ESC/POS bytes ESC E n raw to the printer.
                printer.sendRAWData(new byte[]{0x1B, 0x45, (byte) (command.isBold() ? 1 : 0)}, null);
                printer.printText(PrinterSupport.commandText(command) + "\n", null);
                break;
            case IMAGE:
                printer.setAlignment(PrinterSupport.alignment(command.getAlign()), null);
                Bitmap image = PrinterSupport.loadImage(context, command.getValue());
                if (image == null) {
                    throw new IllegalArgumentException("Image not found: " + command.getValue());
                }
                printer.printBitmap(image, null);
                break;
            case BARCODE:
                printer.setAlignment(PrinterSupport.alignment(command.getAlign()), null);
                printer.printBitmap(PrinterSupport.code128(command.getValue()), null);
                break;
            case FEED:
                // A feed amount below 1 becomes 1.
                printer.lineWrap(Math.max(1, command.getAmount()), null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported command: " + command.getType());
        }
    }

    /**
     * Double-checked: the volatile read skips the lock once connected, and the second read under
     * the lock keeps two threads from binding at once.
     */
    private SunmiPrinterService requireService() throws Exception {
        SunmiPrinterService current = service;
        if (current != null) {
            return current;
        }
        synchronized (serviceLock) {
            current = service;
            if (current != null) {
                return current;
            }
            // A fresh latch is created before bindService so the connection callback finds one to
            // release.
            connectionLatch = new CountDownLatch(1);
            boolean bound = InnerPrinterManager.getInstance().bindService(context, connection);
            if (!bound) {
                throw new IllegalStateException("Sunmi printer service is unavailable");
            }
        }
        // Waiting happens outside the lock; a timeout, or a release with no service set, ends in
        // IllegalStateException, which failure maps to PRINTER_UNAVAILABLE.
        CountDownLatch latch = connectionLatch;
        if (latch != null && latch.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS) && service != null) {
            return service;
        }
        throw new IllegalStateException("Timed out binding Sunmi printer service");
    }

    /**
     * Maps the code from updatePrinterState; any code other than 1, 2, 4 or 5, e.g. 3, becomes
     * PRINTER_UNAVAILABLE with the code in its message.
     */
    private static PrintResult stateResult(int state) {
        if (state == 1) {
            return PrintResult.success();
        }
        if (state == 2) {
            return PrintResult.failure(PrintError.BUSY, "Sunmi printer is preparing");
        }
        if (state == 4) {
            return PrintResult.failure(PrintError.NO_PAPER, "Sunmi printer has no paper");
        }
        if (state == 5) {
            return PrintResult.failure(PrintError.OVERHEAT, "Sunmi printer is overheated");
        }
        return PrintResult.failure(PrintError.PRINTER_UNAVAILABLE, "Sunmi printer state " + state);
    }

    private static PrintResult mapMessage(int code, String message) {
        // Classifies by keywords in the lowercased message, in order: paper, then heat or
        // temperature, then busy or buffer. A message naming both paper and busy therefore maps to
        // NO_PAPER, and a null message falls through to text such as "Sunmi printer error 7".
        String lower = message == null ? "" : message.toLowerCase();
        if (lower.contains("paper")) {
            return PrintResult.failure(PrintError.NO_PAPER, message);
        }
        if (lower.contains("heat") || lower.contains("temperature")) {
            return PrintResult.failure(PrintError.OVERHEAT, message);
        }
        if (lower.contains("busy") || lower.contains("buffer")) {
            return PrintResult.failure(PrintError.BUSY, message);
        }
        return PrintResult.failure(PrintError.PRINTER_UNAVAILABLE, message != null ? message : "Sunmi printer error " + code);
    }

    private static PrintResult failure(Throwable error) {
        // IllegalArgumentException is thrown for bad receipt content, such as a missing image, an
        // empty barcode value or an unsupported type.
        if (error instanceof IllegalArgumentException) {
            return PrintResult.failure(PrintError.INVALID_RECEIPT, error.getMessage());
        }
        if (error instanceof RemoteException || error instanceof IllegalStateException) {
            return PrintResult.failure(PrintError.PRINTER_UNAVAILABLE, error.getMessage());
        }
        // Anything else, including an interrupt during preflight's bind wait, is UNKNOWN, using
        // the class name when the message is null.
        return PrintResult.failure(PrintError.UNKNOWN,
                error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName());
    }

    /**
     * Mutable holder shared between the printing thread and the result callback thread.
     */
    private static final class CallbackResult {
        private volatile PrintResult failure;
    }
}
