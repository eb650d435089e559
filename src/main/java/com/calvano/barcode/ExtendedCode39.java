package com.calvano.barcode;

import java.io.Serializable;

/**
 * Full ASCII Code 39: characters 0..127 become one or two characters of the base set, using
 * '$', '%', '/' and '+' as shifts. The label shows the original text.
 */
public class ExtendedCode39 extends BaseCode39 implements Serializable {

    @Override
    protected CharacterCode[] getCodes() {
        return codes;
    }

    @Override
    protected String preprocess(String barcodeText) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < barcodeText.length(); i++) {
            char c = barcodeText.charAt(i);
            if (c == 0) {
                sb.append("%U");
            } else if (c <= 26) {
                sb.append('$').append((char) ('A' + c - 1));
            } else if (c < ' ') {
                sb.append('%').append((char) ('A' + c - 27));
            } else if (c == ' ' || c == '-' || c == '.' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')) {
                sb.append(c);
            } else if (c <= '/' || c == ':') {
                sb.append('/').append((char) ('A' + c - '!'));
            } else if (c <= '?') {
                sb.append('%').append((char) ('F' + c - ';'));
            } else if (c == '@') {
                sb.append("%V");
            } else if (c <= '_') {
                sb.append('%').append((char) ('K' + c - '['));
            } else if (c == '`') {
                sb.append("%W");
            } else if (c <= 'z') {
                sb.append('+').append((char) ('A' + c - 'a'));
            } else if (c <= 127) {
                sb.append('%').append((char) ('P' + c - '{'));
            } else {
                // Left as is, so encode reports it as a character it cannot encode.
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    protected String getBarcodeLabelText(String barcodeText) {
        return barcodeText;
    }
}
