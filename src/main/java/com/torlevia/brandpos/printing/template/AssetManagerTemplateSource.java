/*
 * Implements TemplateAssetSource by opening the named asset, copying its bytes into memory in
 * 4096-byte chunks and decoding the whole result once as UTF-8.
 */
package com.torlevia.brandpos.printing.template;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads receipt templates from the app's assets folder as UTF-8 text.
 */
public final class AssetManagerTemplateSource implements TemplateAssetSource {

    private final AssetManager assetManager;

    public AssetManagerTemplateSource(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * AssetManager.open throws an IOException (FileNotFoundException) for a missing asset.
     */
    @Override
    public String read(String fileName) throws IOException {
        // Try-with-resources closes the asset stream on both return and exception, and any
        // IOException reaches the caller.
        try (InputStream stream = assetManager.open(fileName)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // Decoding only after every chunk is gathered keeps a multi-byte character split
            // across two reads intact.
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
