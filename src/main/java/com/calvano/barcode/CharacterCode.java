package com.calvano.barcode;

import java.io.Serializable;

/**
 * One entry of a Code 39 table: the character, its nine element widths (bar, space, ..., bar) and
 * its value for the modulo 43 check character.
 */
public class CharacterCode implements Serializable {
    public char character;
    public int[] widths;
    public int checkValue;

    public CharacterCode(char character, int[] widths, int checkValue) {
        this.character = character;
        this.widths = widths;
        this.checkValue = checkValue;
    }
}
