/*
 * Paints GS1 DataBar symbols and composite components and checks them. Omnidirectional DataBar is
 * tested in four formats, and Expanded both flat and stacked. Painted images are decoded with
 * zxing's MultiFormatReader limited to one format, or their pixels are counted directly. Composite
 * maps from paintPDF417 are turned back into PDF417 codewords and checked by Reed-Solomon
 * syndromes over GF(929) and against the packed data bits. The sizes paint returns are compared
 * for linked against plain symbols and for input that cannot be encoded.
 */
package com.peltanor.rss;

import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Common;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class RSSTest {

    /** Paints the symbol 20 px from the corner of a white image and reads it with zxing. */
    private static String paintAndRead(BarCode b, BarcodeFormat format) throws Exception {
        // The white fill and the 20 px translation give the symbol a blank margin on the top and
        // left for the reader.
        BufferedImage img = new BufferedImage(1400, 700, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1400, 700);
        g.translate(20, 20);
        Dimension d = b.paint(g);
        assertTrue(d.width > 0 && d.height > 0);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricting to one format and trying harder keeps the reader from settling on some other
        // symbology.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, List.of(format));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img)));
        return new MultiFormatReader().decode(bitmap, hints).getText();
    }

    @Test
    void drawsDataBar14InItsFourFormats() throws Exception {
        for (int format = 0; format < 4; format++) {
            RSS r = new RSS(format);
            r.setCode("2001234567890");
            r.X = 3;
            // The reader returns 14 digits, the 13 given followed by a check digit.
            assertEquals("20012345678909", paintAndRead(r, BarcodeFormat.RSS_14), "format " + format);
        }
        // Stacked rows are 5X (upper) and 7X (lower) high: module 0 is dark only in the lower row, module 1 only in the upper
        RSS s = new RSS(RSS.FORMAT_STACKED);
        s.setCode("2001234567890");
        s.X = 2;
        // At X=2 each module is 2 px wide, so x = 2*m samples module m. An untouched ARGB pixel is
        // 0, so any painted pixel counts. The 24 px of the two rows leave 2 px of the 26 unpainted
        // in both sampled columns.
        BufferedImage img = new BufferedImage(100, 26, BufferedImage.TYPE_INT_ARGB);
        s.paint(img.createGraphics());
        int[] dark = new int[2];
        for (int y = 0; y < 26; y++) for (int m = 0; m < 2; m++) if (img.getRGB(2 * m, y) != 0) dark[m]++;
        assertArrayEquals(new int[] {14, 10}, dark);
    }

    @Test
    void drawsExpandedAndExpandedStacked() throws Exception {
        for (int rowWidth = 0; rowWidth < 4; rowWidth++) {
            // rowWidth 0 uses the flat Expanded format; 1 to 3 use the stacked form with that row
            // width setting. Each must decode to the input minus the '#'.
            RSSExpanded r = new RSSExpanded(rowWidth == 0 ? RSS.FORMAT_EXPANDED : RSS.FORMAT_EXPANDED_STACKED);
            r.setCode("(01)95012345678903(10)12345#(21)98765");
            r.setStackedRowWidth(rowWidth);
            r.X = 2;
            assertEquals("(01)95012345678903(10)12345(21)98765", paintAndRead(r, BarcodeFormat.RSS_EXPANDED));
        }
        RSSExpanded r = new RSSExpanded();
        // Lower case, '-', ',', '/' and '%' in AI 10 survive the round trip; only the '#' is
        // dropped.
        r.setCode("(10)ab-C,7/x%#(21)1");
        r.X = 2;
        assertEquals("(10)ab-C,7/x%(21)1", paintAndRead(r, BarcodeFormat.RSS_EXPANDED));
    }

    /** The codewords of each row of a composite map, looked up in zxing's PDF417 table. */
    private static int[] codewords(int[][] map, int cols, boolean leftRap) {
        int[] cw = new int[map.length * cols];
        int n = 0;
        for (int[] row : map) {
            // With a left row address pattern, the first codeword starts at module 10. A 3-column
            // row has a 10-module center pattern before column 1, and a 4-column row has one
            // before column 2.
            int x = leftRap ? 10 : 0;
            for (int c = 0; c < cols; c++) {
                if ((cols == 3 && c == 1) || (cols == 4 && c == 2)) x += 10;
                int pattern = 0;
                // The 17 modules are packed most significant first. getCodeword returns a negative
                // number for a pattern that is not in the table, which the next assertion rejects.
                for (int i = 0; i < 17; i++) pattern = pattern << 1 | row[x++];
                cw[n++] = PDF417Common.getCodeword(pattern);
                assertTrue(cw[n - 1] >= 0);
            }
        }
        return cw;
    }

    /** The Reed-Solomon syndromes of the codewords at the roots 3^1..3^ecc, all 0 when they are consistent. */
    private static void assertSyndromesZero(int[] cw, int ecc) {
        // Each syndrome is computed by Horner's rule as the sum of cw[i] times a to the power
        // (n-1-i), mod 929. a steps through 3, 9, 27 and so on, so j=2 uses a=9.
        for (int j = 1, a = 3; j <= ecc; j++, a = a * 3 % 929) {
            int s = 0;
            for (int c : cw) s = (s * a + c) % 929;
            assertEquals(0, s, "syndrome " + j);
        }
    }

    @Test
    void compositeRowsCarryTheCodewords() throws Exception {
        CC_A a = new CC_A();
        a.setCode("10ABC123");
        a.PDFColumns = 2;
        int[][] map = a.paintPDF417();
        // 55 modules = left pattern 10 + two codewords 17 + 17 + right pattern 10 + 1.
        assertEquals(55, map[0].length);
        int[] cw = codewords(map, 2, true);
        // 2 columns by 5 rows gives 10 codewords. The first 6 carry data and the last 4 are error
        // correction.
        assertEquals(10, cw.length);
        assertSyndromesZero(cw, 4);
        BigInteger v = BigInteger.ZERO;
        // The six data codewords are read as one base-928 number. Its binary form, left-padded
        // with zeros to 59 bits, is compared bit for bit.
        for (int i = 0; i < 6; i++) v = v.multiply(BigInteger.valueOf(928)).add(BigInteger.valueOf(cw[i]));
        String bits = "0" + "0010011" + "0000" + "100000" + "100001" + "100010" + "00110" + "00111" + "01000" + "00100001000010";
        assertEquals(bits, String.format("%59s", v.toString(2)).replace(' ', '0'));

        for (int cols = 3; cols <= 4; cols++) {
            CC_A b = new CC_A();
            b.setCode("10ABC123#21XYZ");
            b.PDFColumns = cols;
            map = b.paintPDF417();
            // 72 = 17 + 10 + 17 + 17 + 11 and 99 = 10 + 17 + 17 + 10 + 17 + 17 + 11, matching the
            // skips in codewords; only the 4-column row starts with a pattern.
            assertEquals(cols == 3 ? 72 : 99, map[0].length);
            assertSyndromesZero(codewords(map, cols, cols == 4), 4);
        }

        // Too big for CC-A: CC_B's MicroPDF417 layout, byte compaction after 920
        CC_A b = new CC_A();
        b.setCode("10" + "ABCDEFGHIJKLMNOPQRST".repeat(2));
        b.PDFColumns = 4;
        map = b.paintPDF417();
        cw = codewords(map, 4, true);
        // The 16 error-correction codewords checked next belong to this larger layout.
        assertEquals(920, cw[0]);
        assertSyndromesZero(cw, 16);

        // 42 bytes, a multiple of 6: seven 5-codeword groups after 920 924, the last one carrying the final data byte
        String code = "10" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ".repeat(2) + "AB";
        RSSUtil u = new RSSUtil();
        u.CCSizes = RSSUtil.CC2Sizes;
        byte[] bytes = new byte[148];
        // RSSUtil packs the same string with the CC2Sizes table into bytes, giving the expected
        // data bytes to compare with the symbol's codewords.
        u.pack(code, bytes, 0);
        b = new CC_A();
        b.setCode(code);
        b.PDFColumns = 2;
        cw = codewords(b.paintPDF417(), 2, true);
        // 924 is PDF417's byte compaction latch for a byte count that is a multiple of 6.
        assertEquals(924, cw[1]);
        v = BigInteger.ZERO;
        // Group k of five base-900 codewords starts at cw[2+5k] and holds bytes 6k to 6k+5. For
        // k=6 that is cw[32..36] against bytes 36 to 41, read as unsigned by BigInteger(1, ...).
        for (int i = 32; i < 37; i++) v = v.multiply(BigInteger.valueOf(900)).add(BigInteger.valueOf(cw[i]));
        assertEquals(new BigInteger(1, Arrays.copyOfRange(bytes, 36, 42)), v);

        RSS linked = new RSS();
        linked.setCode("2001234567890");
        linked.secondaryCode = "10ABC123";
        RSS plain = new RSS();
        plain.setCode("2001234567890");
        BufferedImage img = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        assertEquals(plain.paint(img.createGraphics()).height + 3 * 2 + 1, linked.paint(img.createGraphics()).height);
        // Both stacked forms take a 2-column composite part: 55 modules, one module right of the rows;
        // the width counts that offset in pixels, as the rows
        linked.X = 3;
        for (int format : new int[] {RSS.FORMAT_STACKED, RSS.FORMAT_STACKED_OMNIDIRECTIONAL}) {
            linked.setRSSFormat(format);
            assertEquals((55 + 1) * 3, linked.paint(img.createGraphics()).width);
        }
        linked.setRSSFormat(RSS.FORMAT_REGULAR);
        // In the regular format the linked symbol is 300 px wide at X=3.
        assertEquals(300, linked.paint(img.createGraphics()).width);
    }

    @Test
    void refusesDataItCannotEncode() throws Exception {
        RSS r = new RSS();
        r.setCode("12A");
        BufferedImage img = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        // The non-digit is rejected by paint, not by setCode, so bad data surfaces only when
        // drawing.
        assertThrows(NumberFormatException.class, () -> r.paint(img.createGraphics()));

        // Nothing but the four guard modules for a character outside the set, a '^' or too much data
        for (String code : new String[] {"(10)A@B", "(10)A^B", "(10)" + "A".repeat(60)}) {
            RSSExpanded e = new RSSExpanded();
            e.setCode(code);
            // An empty human-readable text keeps text out of the returned size, so 4 by 34 is the
            // guard modules alone.
            e.humanReadableCode = "";
            assertEquals(new Dimension(4, 34), e.paint(img.createGraphics()));
        }

        CC_A a = new CC_A();
        a.setCode("10" + "X".repeat(100));
        a.PDFColumns = 2;
        // 100 characters in AI 10 overflow the composite's tables, which shows up as an index
        // error from paintPDF417.
        assertThrows(ArrayIndexOutOfBoundsException.class, a::paintPDF417);
    }
}
