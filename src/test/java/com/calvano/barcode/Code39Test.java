/*
 * Encodes text with the Code 39 encoders and checks the bars with zxing. The symbol is either
 * decoded with Code39Reader or compared module by module with Code39Writer's output. modules
 * expands each element into width booleans, true for a bar. read places those booleans in a scan
 * row for the reader.
 */
package com.calvano.barcode;

import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.Code39Writer;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class Code39Test {

    private static List<Boolean> modules(EncodedBarcode b) {
        List<Boolean> m = new ArrayList<>();
        for (BarcodeElement e : b.elements)
            for (int i = 0; i < e.width; i++) m.add(e.type == BarcodeElement.BAR);
        return m;
    }

    /** Reads the elements back with zxing, ten modules of quiet zone each side. */
    private static String read(EncodedBarcode b, boolean check, boolean extended) throws Exception {
        List<Boolean> m = modules(b);
        // The row is 20 modules longer than the symbol, and each bar is shifted by 10, so there
        // are blank margins on both sides.
        BitArray row = new BitArray(m.size() + 20);
        for (int i = 0; i < m.size(); i++) if (m.get(i)) row.set(i + 10);
        // The first reader flag makes it verify and strip a trailing check character. The second
        // makes it join extended pairs back into the full ASCII characters.
        return new Code39Reader(check, extended).decodeRow(0, row, null).getText();
    }

    @Test
    void encodesTextWithLabel() throws Exception {
        // Lower-case input comes back upper-cased in the label and the symbol. The read succeeds
        // with check verification on, so passing true appended a check character that the label
        // leaves out.
        EncodedBarcode b = new Code39().encode("abc-12 $", true);
        assertEquals("ABC-12 $", b.barcodeLabelText);
        assertEquals("ABC-12 $", read(b, true, false));

        EncodedBarcode b2 = new Code39_2to1().encode("ABC-12", false);
        // Start and stop characters included, the 2to1 encoding matches zxing's writer exactly,
        // same length and same module at each position.
        boolean[] expected = new Code39Writer().encode("ABC-12");
        List<Boolean> m = modules(b2);
        assertEquals(expected.length, m.size());
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], m.get(i));

        // The extended encoder keeps lower case, '+' and control characters. They are decoded only
        // with the reader's extended flag set.
        EncodedBarcode b3 = new ExtendedCode39_2to1().encode("a+B\t~", false);
        assertEquals("a+B\t~", b3.barcodeLabelText);
        assertEquals("a+B\t~", read(b3, false, true));
    }

    @Test
    void rejectsCharactersOutsideTheTable() {
        // '*' is Code 39's start/stop character, '_' is not in the basic table, and é is outside
        // the ASCII range the extended form covers.
        assertThrows(IllegalArgumentException.class, () -> new Code39().encode("A*B", false));
        assertThrows(IllegalArgumentException.class, () -> new Code39().encode("a_b", false));
        assertThrows(IllegalArgumentException.class, () -> new ExtendedCode39_2to1().encode("\u00e9", false));
    }
}
