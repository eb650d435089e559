package com.calvano.barcode;

import java.io.Serializable;

/**
 * One bar or space of an encoded barcode, its width counted in modules.
 */
public class BarcodeElement implements Serializable {
    public static final int BAR = 1;
    public static final int SPACE = 0;

    public int type;
    public int width;

    public BarcodeElement(int type, int width) {
        this.type = type;
        this.width = width;
    }
}
