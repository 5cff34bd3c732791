package com.torlevia.brandpos.printing.template;

import android.content.res.AssetManager;

import com.torlevia.brandpos.printing.domain.PrintError;
import com.torlevia.brandpos.printing.domain.ReceiptType;

/**
 * Loads the receipt template for a receipt type or an asset file name.
 *
 * <p>Resolution order:</p>
 * <ol>
 *   <li>the explicit override JSON, if it parses to a non-empty template;</li>
 *   <li>the named template asset from the asset source;</li>
 *   <li>otherwise a failed {@link TemplateLoadResult}.</li>
 * </ol>
 * For a receipt type the asset file name is {@link ReceiptType#getTemplateAsset()}.
 */
public final class ReceiptTemplateLoader {

    private final TemplateAssetSource assets;
    private final ReceiptTemplateParser parser;

    public ReceiptTemplateLoader(TemplateAssetSource assets) {
        this.assets = assets;
        this.parser = new ReceiptTemplateParser();
    }

    /** Convenience factory over the app asset manager. */
    public static ReceiptTemplateLoader from(AssetManager assetManager) {
        return new ReceiptTemplateLoader(new AssetManagerTemplateSource(assetManager));
    }

    /**
     * Loads the template for a receipt type, honoring an optional explicit
     * override body (embedded JSON) before falling back to the asset.
     */
    public TemplateLoadResult load(ReceiptType type, String overrideJson) {
        // A null type gives no asset name, which fails below unless the override succeeds.
        String asset = type != null ? type.getTemplateAsset() : null;
        return load(asset, overrideJson);
    }

    /**
     * Loads a template by asset file name, honoring an optional explicit
     * override body (embedded JSON) before falling back to the asset.
     */
    public TemplateLoadResult load(String templateAsset, String overrideJson) {
        // The override wins only when it parses to a non-empty template. A malformed or empty
        // override falls through to the asset silently, with no error kept.
        ReceiptTemplate fromOverride = tryParse(overrideJson);
        if (fromOverride != null && !fromOverride.isEmpty()) {
            return TemplateLoadResult.success(fromOverride);
        }

        // Checked after the override, so a good override works even with no asset name or asset
        // source.
        if (templateAsset == null || templateAsset.trim().length() == 0) {
            return TemplateLoadResult.failure(
                    PrintError.INVALID_RECEIPT, "Missing template file name");
        }
        if (assets == null) {
            return TemplateLoadResult.failure(
                    PrintError.INVALID_RECEIPT, "No template asset source");
        }

        // Any exception, from reading or from parsing, becomes INVALID_RECEIPT with its message
        // appended.
        try {
            String json = assets.read(templateAsset);
            ReceiptTemplate parsed = parser.parse(json);
            if (parsed == null || parsed.isEmpty()) {
                return TemplateLoadResult.failure(
                        PrintError.INVALID_RECEIPT, "Empty receipt template: " + templateAsset);
            }
            return TemplateLoadResult.success(parsed);
        } catch (Exception exception) {
            return TemplateLoadResult.failure(
                    PrintError.INVALID_RECEIPT,
                    detail(exception, "Unable to load receipt template: " + templateAsset));
        }
    }

    /** Parses a candidate body, returning null when it is absent or not a template. */
    private ReceiptTemplate tryParse(String candidate) {
        // The literal text "null", trimmed and in any case, is treated as no override.
        if (candidate == null
                || candidate.trim().length() == 0
                || "null".equalsIgnoreCase(candidate.trim())) {
            return null;
        }
        try {
            return parser.parse(candidate);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static String detail(Exception exception, String fallback) {
        if (exception == null) {
            return fallback;
        }
        String message = exception.getMessage();
        // For example: "Unable to load receipt template: x.json: <message>".
        return message == null || message.length() == 0 ? fallback : fallback + ": " + message;
    }
}
