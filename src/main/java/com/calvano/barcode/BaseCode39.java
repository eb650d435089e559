package com.calvano.barcode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Code 39 (ISO/IEC 16388). Each character is five bars and four spaces, three of the nine wide.
 * Subclasses choose the table (wide = 3 or 2 modules) and how the text is prepared.
 */
public abstract class BaseCode39 implements Serializable {

    /** The 43 data characters in the order of their check values 0..42; '*' is start/stop. */
    private static final String CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";

    /** Nine bits per character, first element in the highest bit; a set bit is a wide element. */
    private static final int[] PATTERNS = {
        0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064,
        0x109, 0x049, 0x148, 0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C,
        0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106, 0x046, 0x016,
        0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x0A8,
        0x0A2, 0x08A, 0x02A, 0x094
    };

    /** Wide elements are 3 modules. */
    protected static final CharacterCode[] codes = buildTable(3);
    /** Wide elements are 2 modules. */
    protected static final CharacterCode[] codes2to1 = buildTable(2);

    private static CharacterCode[] buildTable(int wide) {
        CharacterCode[] table = new CharacterCode[PATTERNS.length];
        for (int i = 0; i < PATTERNS.length; i++) {
            int[] widths = new int[9];
            for (int e = 0; e < 9; e++) {
                widths[e] = (PATTERNS[i] & (1 << (8 - e))) != 0 ? wide : 1;
            }
            table[i] = new CharacterCode(CHARACTERS.charAt(i), widths, i < 43 ? i : -1);
        }
        return table;
    }

    protected abstract CharacterCode[] getCodes();

    protected String preprocess(String barcodeText) {
        return barcodeText;
    }

    protected String getBarcodeLabelText(String barcodeText) {
        return barcodeText;
    }

    /**
     * Encodes the text between start and stop characters, with a one-module space between
     * characters and, when asked, the modulo 43 check character before the stop character.
     *
     * @throws IllegalArgumentException for a character the table does not hold
     */
    public EncodedBarcode encode(String barcodeText, boolean checkDigit) {
        CharacterCode[] table = getCodes();
        String data = preprocess(barcodeText);
        List<CharacterCode> chars = new ArrayList<>();
        int sum = 0;
        for (int i = 0; i < data.length(); i++) {
            CharacterCode c = find(table, data.charAt(i));
            if (c == null || c.checkValue < 0) {
                throw new IllegalArgumentException("Character '" + data.charAt(i) + "' cannot be encoded in Code 39");
            }
            chars.add(c);
            sum += c.checkValue;
        }
        if (checkDigit) {
            chars.add(table[sum % 43]);
        }
        CharacterCode stop = find(table, '*');
        chars.add(0, stop);
        chars.add(stop);

        List<BarcodeElement> elements = new ArrayList<>();
        for (int i = 0; i < chars.size(); i++) {
            if (i > 0) {
                elements.add(new BarcodeElement(BarcodeElement.SPACE, 1));
            }
            int[] widths = chars.get(i).widths;
            for (int e = 0; e < widths.length; e++) {
                elements.add(new BarcodeElement(e % 2 == 0 ? BarcodeElement.BAR : BarcodeElement.SPACE, widths[e]));
            }
        }
        return new EncodedBarcode(elements.toArray(new BarcodeElement[0]), getBarcodeLabelText(barcodeText));
    }

    private static CharacterCode find(CharacterCode[] table, char c) {
        for (CharacterCode code : table) {
            if (code.character == c) {
                return code;
            }
        }
        return null;
    }
}
