package com.peltanor.rss;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Base of the GS1 DataBar painters. A symbol is first laid out as a module map (rows of
 * EMPTY/WHITE/BLACK cells) and then drawn onto a Graphics, X pixels per module.
 */
public class BarCode {
    static final int EMPTY = -1;
    static final int WHITE = 0;
    static final int BLACK = 1;

    /** 6 = DataBar-14, 7 = DataBar Limited, 8 = DataBar Expanded. */
    protected int barType = 0;
    /** Pixels per module. */
    public int X = 1;
    /** Height of the linear rows in pixels. */
    public int barHeight = 0;
    /** Height of one row of the 2D component in pixels; at least 2X when painted. */
    public int barHeight2D = 0;
    public Color barColor = Color.BLACK;
    protected String code = "";
    /** Data of the 2D component; any text links the symbol. */
    public String secondaryCode = "";
    /** Text printed under the symbol; built from the code when null. */
    public String humanReadableCode = null;
    protected int currentX = 0;
    protected int currentY = 0;

    public void setCode(String code) {
        this.code = code;
    }

    /** Paints the symbol with its text at the origin of g and returns its size in pixels. */
    public Dimension paint(Graphics g) throws Exception {
        return paintBarcode(g);
    }

    static int[][] createBarMap(int width, int height, int fill) {
        int[][] map = new int[height][width];
        for (int[] row : map) {
            java.util.Arrays.fill(row, fill);
        }
        return map;
    }

    int addBarMap(int[][] map, int x, int y, int width, boolean black) {
        for (int i = 0; i < width; i++) {
            map[y][x + i] = black ? BLACK : WHITE;
        }
        return width;
    }

    /** As above, writing color for black cells, leftwards from x when rev is set. */
    int addBarMap(int[][] map, int x, int y, int width, boolean black, boolean rev, int color) {
        for (int i = 0; i < width; i++) {
            map[y][rev ? x - i : x + i] = black ? color : WHITE;
        }
        return width;
    }

    /** Draws rows of equal height; x is in modules, y in pixels. */
    Dimension renderBarMap(Graphics g, int x, int y, int[][] map, int rowHeight, int rows, int X, Color c) {
        int[] heights = new int[rows];
        java.util.Arrays.fill(heights, rowHeight);
        return renderBarMap(g, x, y, map, heights, rows, X, 0, 0, c);
    }

    Dimension renderBarMap(Graphics g, int x, int y, int[][] map, int[] rowHeight, int rows, int X, int a, int b, Color c) {
        g.setColor(c);
        int top = y;
        int width = 0;
        for (int r = 0; r < rows; r++) {
            width = Math.max(width, map[r].length * X);
            for (int col = 0; col < map[r].length; col++) {
                if (map[r][col] == BLACK) {
                    g.fillRect((x + col) * X, top, X, rowHeight[r]);
                }
            }
            top += rowHeight[r];
        }
        return new Dimension(width, top - y);
    }

    /** Draws t centred on centreX below topY; returns its size, (0,0) without text. */
    Dimension paintText(Graphics g, String t, int centreX, int topY) {
        if (t == null || t.length() == 0) {
            return new Dimension(0, 0);
        }
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(t);
        g.setColor(barColor);
        g.drawString(t, centreX - w / 2, topY + fm.getAscent());
        return new Dimension(w, fm.getHeight());
    }

    /** The human-readable text: humanReadableCode, else "(01)" + code + check digit for DataBar-14/Limited. */
    String buildCodeText() {
        if (humanReadableCode != null) {
            return humanReadableCode;
        }
        if ((barType == 6 || barType == 7) && code.length() == 13 && code.chars().allMatch(Character::isDigit)) {
            int sum = 0;
            for (int i = 0; i < 13; i++) {
                sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
            }
            return "(01)" + code + (10 - sum % 10) % 10;
        }
        return code;
    }

    /** Common set-up before a subclass lays out its symbol; draws nothing. */
    protected Dimension paintBarcode(Graphics g) throws Exception {
        if (barHeight2D < 2 * X) {
            barHeight2D = 2 * X;
        }
        return new Dimension(0, 0);
    }
}
