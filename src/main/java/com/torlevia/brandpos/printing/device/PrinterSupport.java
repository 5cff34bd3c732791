/*
 * Turns print commands into output for thermal receipt printers whose paper is PAPER_WIDTH dots
 * wide. toEscPos builds one ESC/POS byte stream for a whole command list. Text goes out with
 * alignment, bold and size prefixes, and images and barcodes go out as raster bitmaps through
 * writeRaster. The mapping helpers (alignment, textSize, commandText, loadImage, code128) are
 * package-visible, so another backend can drive a printer through its own API. renderText and
 * blankLines draw text and spacing as white bitmaps of the same width, and the class keeps no
 * state.
 */
package com.torlevia.brandpos.printing.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlevia.brandpos.printing.domain.PrintCommand;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

final class PrinterSupport {
    /**
     * Printable width in dots, shared by raster output, rendered text bitmaps and barcode width;
     * wider images are scaled down to it.
     */
    static final int PAPER_WIDTH = 384;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private PrinterSupport() {
    }

    /**
     * Gives the parameter used by ESC a: CENTER is 1, END is 2, and anything else, including null,
     * is 0 (left).
     */
    static int alignment(PrintCommand.Align align) {
        return align == PrintCommand.Align.CENTER ? 1 : align == PrintCommand.Align.END ? 2 : 0;
    }

    static float textSize(PrintCommand.Size size) {
        // Font size in pixels: SMALL 20, LARGE 32, EXTRA_LARGE 40, and any other value, including
        // null, 24.
        return size == PrintCommand.Size.SMALL ? 20f : size == PrintCommand.Size.LARGE ? 32f : size == PrintCommand.Size.EXTRA_LARGE ? 40f : 24f;
    }

    /**
     * Builds the plain line for text-like commands; every other type gets an empty string.
     */
    static String commandText(PrintCommand command) {
        switch (command.getType()) {
            case TEXT:
                return safe(command.getValue());
            case NAME_VALUE:
                return nameValue(command.getName(), command.getValue(), command.getSize());
            case DIVIDER:
                // A divider fills the column count for its size: amount 2 gives '=' and any other
                // amount gives '-', so a normal-size divider is 32 dashes.
                return repeat(command.getAmount() == 2 ? '=' : '-', columns(command.getSize()));
            default:
                return "";
        }
    }

    /**
     * Returns null for a blank reference, for a name found neither as an asset nor as a drawable,
     * or when the data cannot be decoded; callers treat null as a missing image.
     */
    static Bitmap loadImage(Context context, String reference) {
        if (reference == null || reference.trim().length() == 0) {
            return null;
        }
        InputStream input = null;
        try {
            input = context.getAssets().open(reference);
            return BitmapFactory.decodeStream(input);
        } catch (IOException ignored) {
            // Not an asset: fall back to a drawable resource with the same base name.
            String resourceName = reference;
            // Strips the extension, e.g. "logo.png" becomes "logo"; dot > 0 keeps a name such as
            // ".png" whole.
            int dot = resourceName.lastIndexOf('.');
            if (dot > 0) {
                resourceName = resourceName.substring(0, dot);
            }
            int id = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name.
            return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
        } finally {
            // Only a stream that opened needs closing; in the fallback path input is still null.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * An empty or null value throws IllegalArgumentException, which both backends report as an
     * invalid receipt.
     */
    static Bitmap code128(String value) throws Exception {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("Barcode value is empty");
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 8);
        // Requests a PAPER_WIDTH by 96 matrix with margin hint 8; if the matrix comes out wider,
        // writeRaster scales the bitmap down.
        BitMatrix matrix = new MultiFormatWriter().encode(value, BarcodeFormat.CODE_128, PAPER_WIDTH, 96, hints);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * Draws one text-like command onto a PAPER_WIDTH-wide white bitmap with the command's font
     * size, bold flag and alignment.
     */
    static Bitmap renderText(PrintCommand command) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize(command.getSize()));
        paint.setTypeface(command.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        String text = commandText(command);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Height is the font's full extent plus 12 pixels, 6 above and 6 below, because the
        // baseline sits at 6 - metrics.top (top is negative).
        int height = Math.max(1, Math.round(metrics.bottom - metrics.top) + 12);
        Bitmap bitmap = Bitmap.createBitmap(PAPER_WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        float width = paint.measureText(text);
        // Start alignment sits 4 pixels in; e.g. a 100-pixel line is centered at x = 142 or
        // end-aligned at x = 280, and text is never placed left of 4.
        float x = 4f;
        if (command.getAlign() == PrintCommand.Align.CENTER) {
            x = Math.max(4f, (PAPER_WIDTH - width) / 2f);
        } else if (command.getAlign() == PrintCommand.Align.END) {
            x = Math.max(4f, PAPER_WIDTH - width - 4f);
        }
        canvas.drawText(text, x, 6f - metrics.top, paint);
        return bitmap;
    }

    static Bitmap blankLines(int count) {
        // Each blank line is 24 pixels tall, e.g. count 3 gives 72; a count of 0 or less still
        // gives one line.
        Bitmap bitmap = Bitmap.createBitmap(PAPER_WIDTH, Math.max(1, count) * 24, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        return bitmap;
    }

    /**
     * Builds the whole job in memory; unsupported types, missing images and empty barcode values
     * throw IllegalArgumentException, so no bytes are returned for a partly valid receipt.
     */
    static byte[] toEscPos(Context context, Iterable<PrintCommand> commands) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // ESC @ resets the printer so settings from an earlier job do not carry over.
        write(output, 0x1B, 0x40);
        for (PrintCommand command : commands) {
            switch (command.getType()) {
                case TEXT:
                case NAME_VALUE:
                case DIVIDER:
                    writeText(output, command);
                    break;
                case IMAGE:
                    Bitmap image = loadImage(context, command.getValue());
                    if (image == null) {
                        throw new IllegalArgumentException("Image not found: " + command.getValue());
                    }
                    write(output, 0x1B, 0x61, alignment(command.getAlign()));
                    writeRaster(output, image);
                    break;
                case BARCODE:
                    write(output, 0x1B, 0x61, alignment(command.getAlign()));
                    writeRaster(output, code128(command.getValue()));
                    break;
                case FEED:
                    // ESC d takes one byte, so the feed is clamped to 1..255, e.g. 0 feeds 1 line
                    // and 300 feeds 255.
                    write(output, 0x1B, 0x64, clamp(command.getAmount(), 1, 255));
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported command: " + command.getType());
            }
        }
        // Every job ends with a three-line feed after the last command.
        write(output, 0x1B, 0x64, 3);
        return output.toByteArray();
    }

    /**
     * Resets bold and size after the line so the next command starts from normal style; alignment
     * is left set because text, image and barcode commands each set their own first.
     */
    private static void writeText(ByteArrayOutputStream output, PrintCommand command) {
        write(output, 0x1B, 0x61, alignment(command.getAlign()));
        write(output, 0x1B, 0x45, command.isBold() ? 1 : 0);
        // GS ! holds the width factor in the high nibble and the height factor in the low one;
        // EXTRA_LARGE gives 0x22 and LARGE 0x11, so both dimensions grow alike.
        int scale = command.getSize() == PrintCommand.Size.EXTRA_LARGE ? 2 : command.getSize() == PrintCommand.Size.LARGE ? 1 : 0;
        write(output, 0x1D, 0x21, (scale << 4) | scale);
        byte[] bytes = (commandText(command) + "\n").getBytes(UTF_8);
        output.write(bytes, 0, bytes.length);
        write(output, 0x1B, 0x45, 0);
        write(output, 0x1D, 0x21, 0);
    }

    private static void writeRaster(ByteArrayOutputStream output, Bitmap source) {
        // Wider sources are scaled to PAPER_WIDTH keeping the aspect ratio, e.g. 512x200 becomes
        // 384x150; narrower ones are sent at their own width.
        Bitmap bitmap = source.getWidth() > PAPER_WIDTH
                ? Bitmap.createScaledBitmap(source, PAPER_WIDTH, Math.max(1, source.getHeight() * PAPER_WIDTH / source.getWidth()), true)
                : source;
        // Rounds up to whole bytes, e.g. width 100 gives 13 bytes, with the last 4 bits of each
        // row left blank.
        int widthBytes = (bitmap.getWidth() + 7) / 8;
        // GS v 0 raster image header: mode, width in bytes and height in dots (little endian).
        write(output, 0x1D, 0x76, 0x30, 0, widthBytes & 0xFF, (widthBytes >> 8) & 0xFF,
                bitmap.getHeight() & 0xFF, (bitmap.getHeight() >> 8) & 0xFF);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int byteIndex = 0; byteIndex < widthBytes; byteIndex++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = byteIndex * 8 + bit;
                    if (x < bitmap.getWidth()) {
                        int color = bitmap.getPixel(x, y);
                        // Weighted luminance on a 0..255 scale, laid over the white paper by its
                        // alpha, so transparent pixels are white; below 128 prints a dot. The
                        // leftmost pixel is the high bit.
                        int luminance = ((Color.red(color) * 30) + (Color.green(color) * 59) + (Color.blue(color) * 11)) / 100;
                        // E.g. black at alpha 0 gives 255 and prints nothing, while black at alpha
                        // 128 gives 127 and prints a dot.
                        luminance = 255 - (255 - luminance) * Color.alpha(color) / 255;
                        if (luminance < 128) {
                            value |= 0x80 >> bit;
                        }
                    }
                }
                output.write(value);
            }
        }
    }

    private static String nameValue(String name, String value, PrintCommand.Size size) {
        String left = safe(name);
        String right = safe(value);
        // Pads so the value ends at the last column, e.g. "Total" and "12.50" at normal size get
        // 22 spaces for 32 columns; when they overflow, one space still separates them and the
        // line runs past the width.
        int gap = columns(size) - left.length() - right.length();
        return left + repeat(' ', Math.max(1, gap)) + right;
    }

    private static int columns(PrintCommand.Size size) {
        // Characters per line: 16 for EXTRA_LARGE, 24 for LARGE, 42 for SMALL, and 32 for normal
        // or null.
        return size == PrintCommand.Size.EXTRA_LARGE ? 16 : size == PrintCommand.Size.LARGE ? 24 : size == PrintCommand.Size.SMALL ? 42 : 32;
    }

    private static String repeat(char value, int count) {
        // A zero or negative count gives an empty string.
        StringBuilder builder = new StringBuilder(Math.max(0, count));
        for (int i = 0; i < count; i++) {
            builder.append(value);
        }
        return builder.toString();
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits of each int, so callers pass values
     * already in 0..255.
     */
    private static void write(ByteArrayOutputStream output, int... values) {
        for (int value : values) {
            output.write(value);
        }
    }
}
