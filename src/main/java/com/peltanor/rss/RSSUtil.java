package com.peltanor.rss;

/**
 * The binary data stream of GS1 DataBar Expanded (ISO/IEC 24724, 7.2.5) and of the composite
 * component (ISO/IEC 24723, 5): encodation method "1" (AI 01 first) or "00" for the linear
 * symbol, method "0" for the composite, followed by the general-purpose field (numeric,
 * alphanumeric and ISO/IEC 646 modes) and the pad. '#' stands for FNC1.
 */
class RSSUtil {

    /** Capacities in bits, CC-A sizes first (ISO/IEC 24723 Table 9), then CC-B (data bytes x 8). */
    static int[] CC2Sizes = {59, 78, 88, 108, 118, 138, 167, 208, 256, 296, 336};
    static int[] CC3Sizes = {78, 98, 118, 138, 167, 208, 304, 416, 536, 648, 768};
    static int[] CC4Sizes = {78, 108, 138, 167, 197, 208, 264, 352, 496, 672, 840, 1016, 1184};

    /** Index of the last CC-A size in each table. */
    static int MAX_CCA2_SIZE = 6;
    static int MAX_CCA3_SIZE = 4;
    static int MAX_CCA4_SIZE = 4;

    /** Sizes for the composite component; null for the linear Expanded symbol. */
    int[] CCSizes = null;
    /** Symbol characters per row; the last row of a stacked symbol never gets just one. */
    int rowWidth = 0;

    private static final int NUMERIC = 0, ALPHA = 1, ISO = 2;
    private static final String ALPHA_SPECIAL = "*,-./";
    private static final String ISO_SPECIAL = "!\"%&'()*+,-./:;<=>?_ ";

    private StringBuilder bits;

    /** Returns 0 when every character can be encoded, else the position (from 1) of the first that cannot. */
    int check2DData(String data) {
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (!isDigit(c) && c != '#' && !isLetter(c) && !(c >= 'a' && c <= 'z') && ISO_SPECIAL.indexOf(c) < 0) {
                return i + 1;
            }
        }
        return 0;
    }

    /** Writes the nBits low bits of value, most significant first, from bit position bitPos of buf. */
    void putBits(byte[] buf, int bitPos, int nBits, int value, int startBit) {
        for (int k = 0; k < nBits; k++) {
            int p = bitPos + k;
            if (((value >> (nBits - 1 - k)) & 1) != 0) {
                buf[p / 8] |= (byte) (0x80 >> (p % 8));
            } else {
                buf[p / 8] &= (byte) ~(0x80 >> (p % 8));
            }
        }
    }

    /**
     * Encodes data into buf from startBit. Linear: returns the number of 12-bit data characters,
     * or -1 when the data needs more than 21. Composite: returns the index of the smallest size
     * in CCSizes that holds it, or -1 when none does.
     */
    int pack(String data, byte[] buf, int startBit) {
        bits = new StringBuilder();
        int pos = 0;
        if (CCSizes == null) {
            if (isGtin(data)) {
                // Method "1": VLS bits left 0, then the GTIN without its check digit
                bits.append("100");
                append(data.charAt(2) - '0', 4);
                for (int i = 3; i < 15; i += 3) {
                    append(Integer.parseInt(data.substring(i, i + 3)), 10);
                }
                pos = 16;
            } else {
                bits.append("0000");
            }
        } else {
            bits.append('0');
        }
        int mode = general(data.substring(pos), startBit);

        int size = finalSize(startBit + bits.length());
        if (size < 0) {
            return -1;
        }
        int pad = size - startBit - bits.length();
        StringBuilder padding = new StringBuilder(mode == NUMERIC ? "0000" : "");
        while (padding.length() < pad) {
            padding.append("00100");
        }
        bits.append(padding, 0, pad);

        for (int i = 0; i < bits.length(); i++) {
            putBits(buf, startBit + i, 1, bits.charAt(i) - '0', startBit);
        }
        if (CCSizes == null) {
            return size / 12;
        }
        for (int k = 0; k < CCSizes.length; k++) {
            if (CCSizes[k] == size) {
                return k;
            }
        }
        return -1;
    }

    /** Total bits of the symbol holding n bits, or -1 when it does not fit. */
    private int finalSize(int n) {
        if (CCSizes != null) {
            for (int s : CCSizes) {
                if (s >= n) {
                    return s;
                }
            }
            return -1;
        }
        int chars = (Math.max(n, 36) + 11) / 12;
        if (rowWidth > 0 && (chars + 1) % rowWidth == 1) {
            chars++;
        }
        return chars > 21 ? -1 : chars * 12;
    }

    /** The general-purpose field; returns the mode it ends in. */
    private int general(String s, int startBit) {
        int mode = NUMERIC;
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (mode == NUMERIC) {
                if (i + 1 < n && isNumeric(c) && isNumeric(s.charAt(i + 1)) && !(c == '#' && s.charAt(i + 1) == '#')) {
                    append(11 * numValue(c) + numValue(s.charAt(i + 1)) + 8, 7);
                    i += 2;
                } else if (i == n - 1 && isDigit(c)) {
                    // A last single digit: 4 bits when the symbol then ends within 7 bits, else digit + FNC1
                    int length = startBit + bits.length();
                    int size = finalSize(length + 4);
                    if (size >= 0 && size - length >= 4 && size - length < 7) {
                        append(c - '0' + 1, 4);
                    } else {
                        append(11 * (c - '0') + 10 + 8, 7);
                    }
                    i++;
                } else {
                    bits.append("0000");
                    mode = ALPHA;
                }
            } else if ((isDigit(c) && digitsAhead(s, i)) || (c == '#' && i + 1 < n && isDigit(s.charAt(i + 1)))) {
                // An FNC1 before the next AI goes into numeric mode with the AI's first digit
                bits.append("000");
                mode = NUMERIC;
            } else if (c == '#') {
                bits.append("01111");
                i++;
            } else if (mode == ALPHA) {
                if (isDigit(c)) {
                    append(c - '0' + 5, 5);
                } else if (isLetter(c)) {
                    append(c - 'A' + 32, 6);
                } else if (ALPHA_SPECIAL.indexOf(c) >= 0) {
                    append(ALPHA_SPECIAL.indexOf(c) + 58, 6);
                } else {
                    bits.append("00100");
                    mode = ISO;
                    continue;
                }
                i++;
            } else {
                if (alphaAhead(s, i)) {
                    bits.append("00100");
                    mode = ALPHA;
                    continue;
                }
                if (isDigit(c)) {
                    append(c - '0' + 5, 5);
                } else if (isLetter(c)) {
                    append(c - 'A' + 64, 7);
                } else if (c >= 'a' && c <= 'z') {
                    append(c - 'a' + 90, 7);
                } else {
                    append(ISO_SPECIAL.indexOf(c) + 232, 8);
                }
                i++;
            }
        }
        return mode;
    }

    /** Six digits ahead, or at least four up to the end of the data or an FNC1. */
    private static boolean digitsAhead(String s, int i) {
        int k = i;
        while (k < s.length() && k - i < 6 && isDigit(s.charAt(k))) {
            k++;
        }
        return k - i >= 6 || (k - i >= 4 && (k == s.length() || s.charAt(k) == '#'));
    }

    /** The next characters, up to ten or the end, hold no character that needs ISO/IEC 646 mode. */
    private static boolean alphaAhead(String s, int i) {
        for (int k = i; k < s.length() && k < i + 10; k++) {
            char c = s.charAt(k);
            if (c == '#') {
                break;
            }
            if (!isDigit(c) && !isLetter(c) && ALPHA_SPECIAL.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    private boolean isGtin(String data) {
        if (data.length() < 16 || !data.startsWith("01")) {
            return false;
        }
        int sum = 0;
        for (int i = 2; i < 16; i++) {
            if (!isDigit(data.charAt(i))) {
                return false;
            }
            if (i < 15) {
                sum += (data.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
            }
        }
        return (10 - sum % 10) % 10 == data.charAt(15) - '0';
    }

    private void append(int value, int n) {
        for (int k = n - 1; k >= 0; k--) {
            bits.append(((value >> k) & 1) != 0 ? '1' : '0');
        }
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isLetter(char c) {
        return c >= 'A' && c <= 'Z';
    }

    private static boolean isNumeric(char c) {
        return isDigit(c) || c == '#';
    }

    private static int numValue(char c) {
        return c == '#' ? 10 : c - '0';
    }
}
