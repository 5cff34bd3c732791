/*
 * Drives the card terminal's printer through reflection: SDK types are looked up by name at
 * runtime and never referenced directly. preflight and print both obtain a printer object through
 * getPrinter and call initPrinter on it. print then turns every receipt command into a Bitmap,
 * appends each one with appendImage, and calls startAndWait. startAndWait starts the job with a
 * dynamic-proxy callback and blocks until the callback fires or the timeout ends. Numeric codes
 * from the status call or the callback map to a PrintResult through resultCode, and thrown errors
 * map through failure, so both public operations report problems as results instead of throwing.
 */
package com.torlevia.brandpos.printing.device;

import android.content.Context;
import android.graphics.Bitmap;

import com.torlevia.brandpos.printing.domain.PrintCommand;
import com.torlevia.brandpos.printing.domain.PrintError;
import com.torlevia.brandpos.printing.domain.PrintResult;
import com.torlevia.brandpos.printing.domain.PrinterBackend;
import com.torlevia.brandpos.printing.domain.Receipt;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Nexgo printer backend that drives the Nexgo SDK through reflection. */
public final class NexgoPrinterBackend implements PrinterBackend {

    /**
     * Upper bound on how long print blocks its calling thread waiting for the SDK callback; when
     * it runs out the result is BUSY.
     */
    private static final long PRINT_TIMEOUT_SECONDS = 20L;

    private final Context context;

    public NexgoPrinterBackend(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        this.context = applicationContext != null ? applicationContext : context;
    }

    @Override
    public String getName() {
        return "Nexgo";
    }

    @Override
    public PrintResult preflight() {
        try {
            Object printer = getPrinter();
            invokeNoArgs(printer, "initPrinter");
            // getStatus is optional: if it is absent or returns something other than a Number, the
            // printer counts as ready.
            Method getStatus = findMethod(printer.getClass(), "getStatus", 0);
            if (getStatus == null) {
                return PrintResult.success();
            }
            Object status = getStatus.invoke(printer);
            // The status number goes through the same table as print completion codes, so for
            // example 2 becomes NO_PAPER.
            return status instanceof Number
                    ? resultCode(((Number) status).intValue(), "Nexgo printer status")
                    : PrintResult.success();
        } catch (Throwable error) {
            return failure(error);
        }
    }

    @Override
    public PrintResult print(Receipt receipt) {
        // A null receipt or command list fails as INVALID_RECEIPT without touching the device.
        if (receipt == null || receipt.getCommands() == null) {
            return PrintResult.failure(PrintError.INVALID_RECEIPT, "Receipt is null");
        }
        try {
            Object printer = getPrinter();
            invokeNoArgs(printer, "initPrinter");
            for (PrintCommand command : receipt.getCommands()) {
                appendCommand(printer, command);
            }
            return startAndWait(printer);
        } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
            return PrintResult.failure(PrintError.BUSY, "Nexgo print interrupted");
        } catch (Throwable error) {
            return failure(error);
        }
    }

    private Object getPrinter() throws Exception {
        Object engine;
        try {
            // The APIProxy entry point is tried first. Only a missing APIProxy class triggers the
            // DeviceEngine fallback; other reflection errors propagate to the caller's handler.
            Class<?> apiProxyClass = Class.forName("com.nexgo.oaf.apiv3.APIProxy");
            Method getDeviceEngine = apiProxyClass.getMethod("getDeviceEngine", Context.class);
            engine = getDeviceEngine.invoke(null, context);
        } catch (ClassNotFoundException ignored) {
            Class<?> deviceEngineClass = Class.forName("com.nexgo.oaf.apiv3.DeviceEngine");
            Method getInstance = findCompatibleFactory(deviceEngineClass, "getInstance");
            if (getInstance == null) {
                throw new NoSuchMethodException("Nexgo DeviceEngine.getInstance");
            }
            // The factory found may take no arguments or one Context, and the parameter count
            // decides which call to make.
            engine = getInstance.getParameterTypes().length == 0 ? getInstance.invoke(null)
                    : getInstance.invoke(null, context);
        }
        // A null engine makes the getClass call throw a NullPointerException, which failure
        // reports as UNKNOWN.
        Method getPrinter = findMethod(engine.getClass(), "getPrinter", 0);
        if (getPrinter == null) {
            throw new NoSuchMethodException("Nexgo getPrinter()");
        }
        Object printer = getPrinter.invoke(engine);
        if (printer == null) {
            throw new IllegalStateException("Nexgo printer is unavailable");
        }
        return printer;
    }

    private void appendCommand(Object printer, PrintCommand command) throws Exception {
        Bitmap bitmap;
        // Every command, text included, is rendered to a bitmap, so the SDK only ever receives
        // images through appendImage.
        switch (command.getType()) {
            case TEXT:
            case NAME_VALUE:
            case DIVIDER:
                bitmap = PrinterSupport.renderText(command);
                break;
            case IMAGE:
                bitmap = PrinterSupport.loadImage(context, command.getValue());
                // A missing image raises IllegalArgumentException, which failure maps to
                // INVALID_RECEIPT.
                if (bitmap == null) {
                    throw new IllegalArgumentException("Image not found: " + command.getValue());
                }
                break;
            case BARCODE:
                bitmap = PrinterSupport.code128(command.getValue());
                break;
            case FEED:
                // FEED always prints at least one blank line, so an amount of 0 or a negative
                // amount becomes 1.
                bitmap = PrinterSupport.blankLines(Math.max(1, command.getAmount()));
                break;
            default:
                throw new IllegalArgumentException("Unsupported command: " + command.getType());
        }
        appendBitmap(printer, bitmap, command.getAlign());
    }

    private static void appendBitmap(Object printer, Bitmap bitmap, PrintCommand.Align align)
            throws Exception {
        // Uses the first public appendImage found that takes a Bitmap first and has one or two
        // parameters; with two, the second is treated as the alignment.
        for (Method method : printer.getClass().getMethods()) {
            if (!method.getName().equals("appendImage")) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length == 1 && Bitmap.class.isAssignableFrom(parameters[0])) {
                method.invoke(printer, bitmap);
                return;
            }
            if (parameters.length == 2 && Bitmap.class.isAssignableFrom(parameters[0])) {
                method.invoke(printer, bitmap, alignmentValue(parameters[1], align));
                return;
            }
        }
        throw new NoSuchMethodException("Nexgo Printer.appendImage");
    }

    /**
     * A non-enum alignment parameter gets PrinterSupport's value. For an enum parameter, CENTER
     * looks for "CENTER", END looks for "RIGHT", and anything else, including null, looks for
     * "LEFT", matched case-insensitively against constant names. With no match the first constant
     * is used, and an enum with no constants yields null.
     */
    private static Object alignmentValue(Class<?> type, PrintCommand.Align align) {
        if (!type.isEnum()) {
            return PrinterSupport.alignment(align);
        }
        String preferred = align == PrintCommand.Align.CENTER ? "CENTER"
                : align == PrintCommand.Align.END ? "RIGHT" : "LEFT";
        Object[] constants = type.getEnumConstants();
        for (Object constant : constants) {
            if (((Enum<?>) constant).name().equalsIgnoreCase(preferred)) {
                return constant;
            }
        }
        return constants.length == 0 ? null : constants[0];
    }

    private static PrintResult startAndWait(Object printer) throws Exception {
        Method startPrint = null;
        int callbackIndex = -1;
        // Takes the first startPrint overload that has an interface-typed parameter, and treats
        // the first such parameter as the completion callback.
        for (Method method : printer.getClass().getMethods()) {
            if (!method.getName().equals("startPrint")) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i].isInterface()) {
                    startPrint = method;
                    callbackIndex = i;
                    break;
                }
            }
            if (startPrint != null) {
                break;
            }
        }
        if (startPrint == null) {
            throw new NoSuchMethodException("Nexgo Printer.startPrint callback API");
        }

        CountDownLatch completed = new CountDownLatch(1);
        // One-element arrays let the anonymous handler write results that the outer method reads
        // after the wait; countDown followed by a successful await makes those writes visible.
        // Integer.MIN_VALUE marks that no code has been seen yet.
        int[] reportedCode = {Integer.MIN_VALUE};
        String[] reportedMessage = {null};
        Class<?> callbackType = startPrint.getParameterTypes()[callbackIndex];
        Object callback = Proxy.newProxyInstance(
                callbackType.getClassLoader(),
                new Class<?>[]{callbackType},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> declaringClass = method.getDeclaringClass();
                        // The toString, hashCode and equals calls made on the proxy are answered
                        // locally and do not count as completion.
                        if (declaringClass == Object.class) {
                            if ("toString".equals(method.getName())) {
                                return "NexgoPrintCallback";
                            }
                            if ("hashCode".equals(method.getName())) {
                                return System.identityHashCode(proxy);
                            }
                            if ("equals".equals(method.getName())) {
                                return proxy == args[0];
                            }
                        }
                        // Any other callback method counts as completion. The first call fixes the
                        // code: its first numeric argument, or 0 if it has none. The last String
                        // argument seen becomes the message. For example, a call with (2, "out of
                        // paper") yields code 2 and that message.
                        if (args != null) {
                            for (Object argument : args) {
                                if (argument instanceof Number && reportedCode[0] == Integer.MIN_VALUE) {
                                    reportedCode[0] = ((Number) argument).intValue();
                                } else if (argument instanceof String) {
                                    reportedMessage[0] = (String) argument;
                                }
                            }
                        }
                        if (reportedCode[0] == Integer.MIN_VALUE) {
                            reportedCode[0] = 0;
                        }
                        completed.countDown();
                        // Returns zero, false or null to match the callback's return type;
                        // returning null for a primitive return type would make the proxy throw.
                        return defaultValue(method.getReturnType());
                    }
                });

        Object[] arguments = new Object[startPrint.getParameterTypes().length];
        Class<?>[] parameterTypes = startPrint.getParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++) {
            if (i == callbackIndex) {
                arguments[i] = callback;
            } else if (parameterTypes[i] == boolean.class || parameterTypes[i] == Boolean.class) {
                // Boolean parameters are all passed as true.
                arguments[i] = true;
            } else {
                // Any remaining parameter gets its type's zero value, or null for object types;
                // for example int gets 0 and String gets null.
                arguments[i] = defaultValue(parameterTypes[i]);
            }
        }

        startPrint.invoke(printer, arguments);
        // If the SDK calls back synchronously inside startPrint, the latch is already open and
        // await returns at once; otherwise this blocks for up to the timeout.
        if (!completed.await(PRINT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            return PrintResult.failure(PrintError.BUSY, "Timed out waiting for Nexgo printer");
        }
        return resultCode(reportedCode[0], reportedMessage[0]);
    }

    /**
     * Codes 0, 1, 2, 4 and 5 map directly. Any other code falls back to keywords in the
     * lower-cased message: code 7 with "Paper jam" gives NO_PAPER, and code 7 with no message
     * gives PRINTER_UNAVAILABLE with the text "Nexgo printer error 7".
     */
    private static PrintResult resultCode(int code, String message) {
        if (code == 0) {
            return PrintResult.success();
        }
        if (code == 1) {
            return PrintResult.failure(PrintError.BUSY, message);
        }
        if (code == 2) {
            return PrintResult.failure(PrintError.NO_PAPER, message);
        }
        if (code == 4) {
            return PrintResult.failure(PrintError.OVERHEAT, message);
        }
        if (code == 5) {
            return PrintResult.failure(PrintError.LOW_BATTERY, message);
        }
        String normalized = message == null ? "" : message.toLowerCase();
        if (normalized.contains("paper")) {
            return PrintResult.failure(PrintError.NO_PAPER, message);
        }
        if (normalized.contains("heat") || normalized.contains("temperature")) {
            return PrintResult.failure(PrintError.OVERHEAT, message);
        }
        if (normalized.contains("busy")) {
            return PrintResult.failure(PrintError.BUSY, message);
        }
        return PrintResult.failure(PrintError.PRINTER_UNAVAILABLE,
                message != null ? message : "Nexgo printer error " + code);
    }

    /**
     * Prefers a no-argument factory; otherwise accepts a one-argument overload whose parameter
     * type is Context or a subtype of it.
     */
    private static Method findCompatibleFactory(Class<?> type, String name) {
        Method exact = findMethod(type, name, 0);
        if (exact != null) {
            return exact;
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && Context.class.isAssignableFrom(method.getParameterTypes()[0])) {
                return method;
            }
        }
        return null;
    }

    /**
     * Matches public methods, inherited ones included, by name and parameter count only; the first
     * match in getMethods order wins.
     */
    private static Method findMethod(Class<?> type, String name, int parameterCount) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount) {
                return method;
            }
        }
        return null;
    }

    private static Object invokeNoArgs(Object target, String name) throws Exception {
        Method method = findMethod(target.getClass(), name, 0);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + name + "()");
        }
        return method.invoke(target);
    }

    /**
     * void.class counts as primitive in reflection and reaches the final null.
     */
    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == char.class) {
            return (char) 0;
        }
        return null;
    }

    private static PrintResult failure(Throwable error) {
        // Unwraps InvocationTargetException so the SDK's own exception picks the category; for
        // example, an IllegalStateException thrown inside the SDK becomes PRINTER_UNAVAILABLE.
        // When the exception has no message, its simple class name is used.
        Throwable cause = error instanceof InvocationTargetException
                && ((InvocationTargetException) error).getCause() != null
                ? ((InvocationTargetException) error).getCause() : error;
        if (cause instanceof IllegalArgumentException) {
            return PrintResult.failure(PrintError.INVALID_RECEIPT, cause.getMessage());
        }
        if (cause instanceof ClassNotFoundException || cause instanceof NoSuchMethodException
                || cause instanceof IllegalStateException) {
            return PrintResult.failure(PrintError.PRINTER_UNAVAILABLE,
                    cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName());
        }
        return PrintResult.failure(PrintError.UNKNOWN,
                cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName());
    }
}
