/*
 * Holds one encoding result: the bar elements plus up to three label strings, kept as given in
 * public mutable fields.
 */
package com.calvano.barcode;

import java.io.Serializable;

public class EncodedBarcode implements Serializable {
    public BarcodeElement[] elements;

    public String leftLabelText;
    public String barcodeLabelText;
    public String rightLabelText;

    /**
     * With this constructor the left and right labels stay null, and the array is kept by
     * reference, not copied.
     */
    public EncodedBarcode(BarcodeElement[] elements, String barcodeLabelText) {
        this.elements = elements;
        this.barcodeLabelText = barcodeLabelText;
    }

    public EncodedBarcode(BarcodeElement[] elements,
    		String leftLabelText, String barcodeLabelText, String rightLabelText) {
        this.elements = elements;

        this.leftLabelText = leftLabelText;

        this.barcodeLabelText = barcodeLabelText;

        this.rightLabelText = rightLabelText;
    }
}
