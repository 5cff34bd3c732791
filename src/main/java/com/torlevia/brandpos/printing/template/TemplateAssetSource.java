package com.torlevia.brandpos.printing.template;

import java.io.IOException;

/**
 * Reads a receipt template asset by file name. Abstracted so the loader is
 * testable off-device.
 */
public interface TemplateAssetSource {

    /**
     * Reads the JSON body of the named template asset.
     *
     * @throws IOException when the asset is missing or unreadable.
     */
    String read(String fileName) throws IOException;
}
