/*
 * Specializes BaseCode39 to encode with the inherited codes table and to upper-case the text, both
 * before encoding and for the label.
 */
package com.calvano.barcode;

import java.io.Serializable;
import java.util.Locale;

public class Code39 extends BaseCode39 implements Serializable {

    @Override
    protected CharacterCode[] getCodes() {
        return codes;
    }

    @Override
    protected String preprocess(String barcodeText) {
        // Locale.ROOT keeps the case mapping independent of the JVM's default locale.
        return barcodeText.toUpperCase(Locale.ROOT);
    }

    @Override
    protected String getBarcodeLabelText(String barcodeText) {
        return barcodeText.toUpperCase(Locale.ROOT);
    }
}
