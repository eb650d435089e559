/*
 * Makes ExtendedCode39 encode with the inherited codes2to1 table; everything else is inherited
 * unchanged.
 */
package com.calvano.barcode;

import java.io.Serializable;

public class ExtendedCode39_2to1 extends ExtendedCode39 implements Serializable {

    @Override
    protected CharacterCode[] getCodes() {
        return codes2to1;
    }
}
