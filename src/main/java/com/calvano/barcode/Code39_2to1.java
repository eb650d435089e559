/*
 * Keeps Code39's upper-casing but encodes with the inherited codes2to1 table.
 */
package com.calvano.barcode;

import java.io.Serializable;

public class Code39_2to1 extends Code39 implements Serializable {

    @Override
    protected CharacterCode[] getCodes() {
        return codes2to1;
    }
}
