/*
 * Encodes a decimal number as an RSS barcode in one of four layouts (regular, truncated, stacked
 * or stacked omnidirectional) and draws it with the inherited BarCode grid helpers. paintBarcode
 * settles the format, the link flag and the minimum height. createRSS14Pattern then turns the
 * number into 42 element widths through getRSSwidths and combins, and stores the two finder
 * indices in leftChecksum and rightChecksum. paintNonStackedBarcode or paintStackedBarcode lays
 * the widths into a module grid and derives separator rows from that grid and those two fields, so
 * the pattern must be built before any separator is painted. renderRSS draws an optional CC_A
 * composite, a separator, the grid and the human-readable text, and returns the total size.
 */
package com.peltanor.rss;

import java.awt.Dimension;
import java.awt.Graphics;
import java.math.BigInteger;

public class RSS extends BarCode {
    /**
     * Format codes taken by the constructor and setRSSFormat; paintBarcode draws only codes 0 to 3
     * and turns any other value into FORMAT_REGULAR before drawing.
     */
    public static int FORMAT_REGULAR = 0;
    public static int FORMAT_TRUNCATED = 1;
    public static int FORMAT_STACKED = 2;
    public static int FORMAT_STACKED_OMNIDIRECTIONAL = 3;
    public static int FORMAT_LIMITED = 4;
    public static int FORMAT_EXPANDED = 5;
    public static int FORMAT_EXPANDED_STACKED = 6;
    
    /**
     * Each row is a value group. createRSS14Pattern picks the first row whose column 5 bound is
     * not below the value, subtracts the column 6 base, and splits the rest by column 4 into two
     * subset values. Columns 0 and 1 give the module total and widest element for the first four
     * widths, and columns 2 and 3 do the same for the second four. Example: 1000 passes row 0
     * (bound 335) and stops at row 1, giving (1000-336)/20 = 33 and 664%20 = 4.
     */
    private static int[][] tableInside_15_4 = {{10, 7, 5, 2, 4, 335, 0}, 
                                           {8,  5, 7, 4,20,1035, 336},         
                                           {6,  3, 9, 6,48,1515, 1036},
                                           {4,  1,11, 8,81,1596, 1516}};
                                           
    /**
     * Same layout as the inner table but for outer values. Example: 500 exceeds 160 and stops at
     * row 1, giving (500-161)/10 = 33 for the first set (10 modules, widest 6) and 339%10 = 9 for
     * the second set (6 modules, widest 3).
     */
    private static int[][] tableOutside_16_4 = {{12, 8, 4, 1, 1, 160,  0},
                                                {10, 6, 6, 3, 10,960,  161},
                                                {8,  4, 8, 5, 34,2014, 961},
                                                {6,  3,10, 6, 70,2714, 2015},
                                                {4,  1,12, 8,126,2840, 2715}};

    
    /**
     * Nine triples of widths. Triple k starts at index k*3, where k is the checksum quotient or
     * remainder by 9, so the highest index read is 8*3+2 = 26.
     */
    private static int[] finderPatternWidths = {3, 8,2, 3,5,5, 3,3,7, 3,1,9, 2,7,4, 2,5,6, 2,3,8, 1,5,7, 1,3,9};
    /**
     * Checksum weight per element. Indices 0 to 7 weight the outer character and 8 to 15 the inner
     * one, with the widths of the two sets interleaved; rightWeights serves the right half in the
     * same way.
     */
    private static int[] leftWeights         = {1, 3,9,27,2,6,18,54,4,12,36,29,8,24,72,58};
    private static int[] rightWeights        = {16,48,65,37,32,17,51,74,64,34,23,69,49,68,46,59};
    
                   
    /**
     * Finder indices from 0 to 8, written by createRSS14Pattern and read by the separator
     * painters, where the value 3 takes a special case.
     */
    protected int    leftChecksum  = 0;
    protected int    rightChecksum = 0;
    /**
     * Recomputed by paintBarcode from secondaryCode. When true, the encoded value gains
     * 10000000000000 and renderRSS draws a CC_A composite above the symbol.
     */
    protected boolean linkFlag   = false;              
    protected int    format      = FORMAT_REGULAR;


    /**
     * Column indices into the two value tables; the even and odd paths share divisor column 4.
     */
    private final int TABLE_GSUM = 6;
    private final int TABLE_RANGE = 5;
    private final int TABLE_TEVEN = 4;
    private final int TABLE_TODD = 4;

    /**
     * Each weighted term is reduced by this after it is added, so the running checksum stays in
     * 0..78.
     */
    private final int CHECKSUM_MOD = 79;
    
    private boolean debug = false;
    
    /**
     * paintBarcode draws only barType 6; with any other type it returns a zero size.
     */
    public RSS() {
        barType = 6;
    }
    
    public RSS(int format) {
        barType = 6;
        this.format = format;        
    }
    
    public int getRSSFormat() {
        return(format);
    }
    public void setRSSFormat (int format) {
        this.format = format;
    }
    
    /**
     * Lays the 42 widths into a 50-column grid with half of the elements in each bar row: rows 0
     * and 2 with one separator for FORMAT_STACKED, and rows 0 and 4 with three separator rows
     * otherwise. It then fills the separators from the bar rows and hands the grid to renderRSS.
     */
    protected Dimension paintStackedBarcode(Graphics g, int[] barWidth) throws Exception {
        
        int currentX = 0, currentY = 0;
        
        int[][] barMap = null;
        int[] rowHeight = null;
        
       
        // This runs after paintBarcode's 33X minimum, so the stacked height set here is the one
        // kept.
        if (format == FORMAT_STACKED) {
            barHeight = 6*X;
            barMap    = createBarMap(50, 3, WHITE);
            rowHeight = new int[] {5*X, X, 7*X};
        }    
        else {
            barMap    = createBarMap(50, 5, WHITE);
            rowHeight = new int[] {barHeight, X, X, X, barHeight };
        }
                
            
        
        // Row start
        currentX += addBarMap(barMap, currentX, currentY, 1, false); 
        // Each bar row opens with one light and one dark guard module; a true flag paints a dark
        // module, as the separators show where a WHITE source gives true.
        currentX += addBarMap(barMap, currentX, currentY, 1, true); 
        
        // Left half

        boolean whiteBar = true;
        
        // barWidth.length/2 is 21 for the 42-element pattern, so the top row holds elements 0 to
        // 20; because whiteBar starts true, element 0 is light.
        for (int i=0; i<barWidth.length/2; i++) {
            currentX += addBarMap(barMap, currentX, currentY, barWidth[i], !whiteBar);
            whiteBar = !whiteBar;
        }
    
    
        // Row end
        currentX += addBarMap(barMap, currentX, currentY, 1, true); 
        currentX += addBarMap(barMap, currentX, currentY, 1, false);
        
        // Row index of the lower bar row: 2 leaves one separator row between the bar rows, and 4
        // leaves three.
        currentY = (format == FORMAT_STACKED? 2:4);
        currentX = 0;
        
        // Row start
        currentX += addBarMap(barMap, currentX, currentY, 1, true); 
        currentX += addBarMap(barMap, currentX, currentY, 1, false); 
        
        // Right half; the bar colour continues from the left half
        for (int i=barWidth.length/2; i<barWidth.length; i++) {
            // After 21 flips whiteBar is false, so element 21 is drawn dark.
            currentX += addBarMap(barMap, currentX, currentY, barWidth[i], !whiteBar);
            whiteBar = !whiteBar;
        }
    
        // Row end
        currentX += addBarMap(barMap, currentX, currentY, 1, false); 
        currentX += addBarMap(barMap, currentX, currentY, 1, true); 
    
        // Both bar rows must be filled before this call, because the separators are computed from
        // the modules above and below them.
        if (format == FORMAT_STACKED) {
            paintStackedSeparator(barMap);
        }
        else {
            paintStackedOmniDirectionalSeparator(barMap);
        }
        
        int[] separator = new int[barMap[0].length];
        
        // The composite separator is taken from the top bar row only and spans the full grid
        // width.
        paintRSS2DSeparator(barMap[0], separator);
        
        // The CC_A column count is 2 for both stacked forms (ISO/IEC 24723) and 4 for a single row.
        if (format == FORMAT_STACKED)
            return(renderRSS(g, barMap, separator, true, false, 2, -1));      
        else
            return(renderRSS(g, barMap, separator, true, false, 2, -1));      
    }
    
   
    
    /**
     * Draws all 42 elements in a single 96-column row between two-module guards, builds the
     * composite separator from that row, and renders the result with four composite columns.
     */
    protected Dimension paintNonStackedBarcode(Graphics g, int[] barWidth) throws Exception {
        
        int currentX = 0, currentY = 0;
        
        int[][] barMap = createBarMap(96, 1, EMPTY);
        
        // This comes after paintBarcode has raised barHeight to at least 33X, so a truncated
        // symbol ends up 13X tall.
        if (format == FORMAT_TRUNCATED)
            barHeight = X*13;
        
        // Start
        currentX += addBarMap(barMap, currentX, currentY, 1, false); 
        currentX += addBarMap(barMap, currentX, currentY, 1, true); 
        
        boolean whiteBar = true;
        
        for (int i=0; i<barWidth.length; i++) {
            currentX += addBarMap(barMap, currentX, currentY, barWidth[i], !whiteBar);
            whiteBar = !whiteBar;
        }
    
    
        // End
        currentX += addBarMap(barMap, currentX, currentY, 1, false); 
        currentX += addBarMap(barMap, currentX, currentY, 1, true);
            
        // Allocated at grid width; the separator painter fills only columns 4 to width-5 and
        // leaves the rest at their initial value.
        int[] separator = new int[barMap[0].length];
        
        paintRSS2DSeparatorNonStacked(barMap[0], separator);
        return(renderRSS(g, barMap, separator, false, false, 4, -1));      
    }
    
    
    @Override
    protected Dimension paintBarcode(Graphics g) throws Exception {
        
        // The superclass call comes first; the type check after it stops any non-RSS barType from
        // being drawn here.
        super.paintBarcode(g);
        
        if (barType != 6) return(new Dimension(0, 0));
        
        // Only the four layouts this class draws pass through; any other format is silently stored
        // as FORMAT_REGULAR.
        if (format != FORMAT_REGULAR && 
            format != FORMAT_STACKED_OMNIDIRECTIONAL &&
            format != FORMAT_TRUNCATED &&
            format != FORMAT_STACKED) {
            format = FORMAT_REGULAR;
        }
        // Any non-empty secondaryCode marks the symbol as linked, which changes both the encoded
        // value and the composite drawn by renderRSS.
        if (secondaryCode.length() > 0) linkFlag = true;
        else linkFlag = false;
        
        
        // Inherited position fields are reset so that a previous paint does not offset this one.
        currentX = 0;
        currentY = 0;
        
        // Sets a floor of 33 modules; the truncated and stacked paths then overwrite barHeight
        // with their own values.
        if (barHeight < 33*X) {
            barHeight = 33*X;
        }
        
        // Figure out the widths of each bar
        int[] barWidth = createRSS14Pattern(code);

        // Regular and truncated use one bar row; the two stacked layouts share the multi-row path.
        if (format == FORMAT_REGULAR || format == FORMAT_TRUNCATED) {
            return(paintNonStackedBarcode(g, barWidth));
        }       
        else {
            return(paintStackedBarcode(g, barWidth));
        }
    }

    
    /**
     * Parses data as a base-10 integer, which throws NumberFormatException on anything else. The
     * value is split into a left part (quotient by 4537077) and a right part (remainder), and each
     * part into an outer value (quotient by 1597) and an inner value (remainder). Every value
     * becomes two four-width sets through the tables and getRSSwidths. The widths are placed in
     * the 42 slots and summed with weights into a checksum that selects both finder patterns.
     */
    protected int[] createRSS14Pattern(String data) {
        BigInteger val = null;
        boolean isLinked = linkFlag;
        
        int widths[] = new int[42];
        
        val = new BigInteger(data, 10);
                
        // Adding 10000000000000 places linked symbols in a value range separate from unlinked
        // ones.
        if (isLinked) {
            BigInteger t = new BigInteger("10000000000000",10);
            val = val.add(t);
        }
        
        if (debug) {
            System.out.println("Data is " + val.toString(10));
        }
        // Slots 11, 12, 29 and 30 are fixed one-module elements that finish the finders at slots 8
        // to 10 and 31 to 33.
        widths[11] = 1;
        widths[12] = 1;
        
        widths[29] = 1;
        widths[30] = 1;
        
        // Left half of the value
        
        long v = (long) Math.floor(val.divide(new BigInteger("4537077",10)).longValue());
        val.mod(new BigInteger("4537077",10)).longValue();
        
        int n, m,r;
        long v1;
        long v2;
        long l;
        
        // Example: a left value of 2*1597+7 = 3201 gives outer v1 = 2 and inner v2 = 7.
        v1 = (long) Math.floor(v/1597);
        v2 = v % 1597;
        
        int i = 0;
        int checksum;
        
        // The loop finds the first group whose bound is at least v1, and the r<4 condition keeps
        // it at the last group.
        for (r=0;  v1 > tableOutside_16_4[r][TABLE_RANGE] && r<4; r++);
            
        n = tableOutside_16_4[r][0];
        m = tableOutside_16_4[r][1];
        l = (long) Math.floor((v1-tableOutside_16_4[r][TABLE_GSUM])/tableOutside_16_4[r][TABLE_TEVEN]);
        v = (v1-tableOutside_16_4[r][TABLE_GSUM])%tableOutside_16_4[r][TABLE_TEVEN];
        if (debug) {
            System.out.println("Value 1 is  " + l);
        }
        
        
        // The first set gets noNarrow 1, and its widths go to even slots 0, 2, 4 and 6.
        int[] tw = getRSSwidths((int) l, n, 4, m, 1);
        
        checksum = 0;
        
        for (i = 0; i < 4; i++) {
            if (debug) {
                System.out.println("width is " + tw[i]);
            }
            widths[i*2] = tw[i];
            checksum = (checksum + leftWeights[i*2] * tw[i]) % CHECKSUM_MOD;
        }
        
        n = tableOutside_16_4[r][2];
        m = tableOutside_16_4[r][3];
        
        l = v;
        if (debug) {
            System.out.println("Value 2 is  " + l);
        }
        
        // The second set gets noNarrow 0, and its widths go to odd slots 1, 3, 5 and 7.
        tw = getRSSwidths((int) l, n, 4, m, 0);
        
        for (i = 0; i < 4; i++) {
            if (debug) {
                System.out.println("width is " + tw[i]);
            }
            widths[1 + i*2] = tw[i];
            checksum = (checksum + leftWeights[i*2 + 1] * tw[i]) % CHECKSUM_MOD;
        }
        
        
        // The inner table has four groups, so the search stops at r = 3.
        for (r=0;  v2 > tableInside_15_4[r][TABLE_RANGE] && r<3; r++);
            
        n = tableInside_15_4[r][0];
        m = tableInside_15_4[r][1];
        l = (long)Math.floor((v2-tableInside_15_4[r][TABLE_GSUM])/tableInside_15_4[r][TABLE_TODD]);
        v = (v2-tableInside_15_4[r][TABLE_GSUM])%tableInside_15_4[r][TABLE_TODD];
        
        if (debug) {
            System.out.println("Value 3 is  " + l);
        }
        tw = getRSSwidths((int) l, n, 4, m, 1);
        
        for (i = 0; i < 4; i++) {
            if (debug) {
                System.out.println("width is " + tw[i]);
            }
            // Inner left widths run backwards: the first set fills 19, 17, 15 and 13, and the
            // second set fills 20, 18, 16 and 14.
            widths[19 - i*2] = tw[i];
            checksum = (checksum + leftWeights[i*2 + 1 + 8] * tw[i]) % CHECKSUM_MOD;
        }
        
        n = tableInside_15_4[r][2];
        m = tableInside_15_4[r][3];
        
        l = v;
        if (debug) {
            System.out.println("Value 4 is  " + l);
        }
        
        tw = getRSSwidths((int) l, n, 4, m, 0);
        
        for (i = 0; i < 4; i++) {
            if (debug) {
                System.out.println("width is " + tw[i]);
            }
            widths[20 - i*2] = tw[i];
            checksum = (checksum + leftWeights[i*2 + 8] * tw[i]) % CHECKSUM_MOD;
        }
        
        // Right half of the value
        
        v = val.mod(new BigInteger("4537077",10)).longValue();
        
        // The right part is the remainder of the value by 4537077, split by 1597 just like the
        // left part.
        v1 = (long) Math.floor(v/1597);
        v2 = v % 1597;
                        
        for (r=0; v1 > tableOutside_16_4[r][TABLE_RANGE] && r<4; r++);
            
        n = tableOutside_16_4[r][0];
        m = tableOutside_16_4[r][1];
        l = (long)Math.floor((v1-tableOutside_16_4[r][TABLE_GSUM])/tableOutside_16_4[r][TABLE_TEVEN]);
        v = (v1-tableOutside_16_4[r][TABLE_GSUM])%tableOutside_16_4[r][TABLE_TEVEN];
        
        if (debug) {
            System.out.println("Value 5 is  " + l);
        }
        tw = getRSSwidths((int) l, n, 4, m, 1);
        
        for (i = 0; i < 4; i++) {
            if (debug) {
                System.out.println("width is " + tw[i]);
            }
            // The outer right character is mirrored, with the first set in 41, 39, 37 and 35 and
            // the second set in 40, 38, 36 and 34.
            widths[41 - i*2] = tw[i];
            checksum = (checksum + rightWeights[i*2] * tw[i]) % CHECKSUM_MOD;
        }
        
        n = tableOutside_16_4[r][2];
        m = tableOutside_16_4[r][3];
        
        l = v;
        
        
        if (debug) {
            System.out.println("Value 6 is  " + l);
        }
        
        tw = getRSSwidths((int) l, n, 4, m, 0);
        
        for (i = 0; i < 4; i++) {
            if (debug) {
                System.out.println("width is " + tw[i]);
            }
            widths[40 - i*2] = tw[i];
            checksum = (checksum + rightWeights[i*2 + 1] * tw[i]) % CHECKSUM_MOD;
        }
        
        
        for (r=0;  v2 > tableInside_15_4[r][TABLE_RANGE] && r<3; r++);
            
        n = tableInside_15_4[r][0];
        m = tableInside_15_4[r][1];
        
        l = (long) Math.floor((v2-tableInside_15_4[r][TABLE_GSUM])/tableInside_15_4[r][TABLE_TODD]);
        v = (v2-tableInside_15_4[r][TABLE_GSUM])%tableInside_15_4[r][TABLE_TODD];
        
        if (debug) {
            System.out.println("Value 7 is  " + l);
        }
        tw = getRSSwidths((int) l, n, 4, m, 1);
        
        for (i = 0; i < 4; i++) {
            if (debug) {
                System.out.println("width is " + tw[i]);
            }
            // The inner right character runs forwards, with the first set in 22, 24, 26 and 28 and
            // the second set in 21, 23, 25 and 27.
            widths[22 + i*2] = tw[i];
            checksum = (checksum + rightWeights[i*2 + 1 + 8] * tw[i]) % CHECKSUM_MOD;
        }
        
        n = tableInside_15_4[r][2];
        m = tableInside_15_4[r][3];
        
        l = v;
        
        if (debug) {
            System.out.println("Value 8 is  " + l);
        }
        
        tw = getRSSwidths((int) l, n, 4, m, 0);
        
        for (i = 0; i < 4; i++) {
            if (debug) {
                System.out.println("width is " + tw[i]);
            }
            widths[21 + i*2] = tw[i];
            checksum = (checksum + rightWeights[i*2 + 8] * tw[i]) % CHECKSUM_MOD;
        }
        
        
        // Maps 0..78 onto 0..80 while skipping 8 and 72. For example, 8 becomes 9, and 71 becomes
        // 72 and then 73.
        if (checksum >= 8) checksum++;
        if (checksum >= 72) checksum++;
        
        
        
        
        if (debug) {
            System.out.println("Checksum is " + checksum);
        }
        
        
        // Example: a checksum of 41 gives left finder 4 and right finder 5, both in 0..8.
        leftChecksum  = checksum/9;
        rightChecksum = checksum%9;
        
        
        // Left finder
        for (i=0; i<3; i++) {
            // The left finder triple is copied in order into slots 8, 9 and 10.
            widths[8 + i] = finderPatternWidths[leftChecksum*3 + i];        
        }
        
        // Right finder
        for (i=0; i<3; i++) {
            // The right finder triple is copied in reverse into slots 33, 32 and 31.
            widths[33 - i] = finderPatternWidths[rightChecksum*3 + i];        
        }
        
        for (i = 0; i < widths.length; i++) {
            
            if (debug) {
                System.out.println("Bar " + i +" = " + widths[i]);
            }
        }
        
        return(widths);
    }
    
    /**
     * Turns val into the widths of elements that sum to n, each at most maxWidth. Each element
     * except the last takes the smallest width for which the count of completions still exceeds
     * the remaining val, and that count is subtracted for every smaller width tried. The last
     * element takes whatever modules are left. The result array has 14 slots, of which only the
     * first elements entries are set.
     */
    protected int[] getRSSwidths(int val, int n, int elements, int maxWidth, int noNarrow) {
        int numWidths = 0;
        int bar;
        int narrowMask = 0;
        int widths[] = new int[14];
        int v, i,j;
        
        for (numWidths = 0; numWidths < elements-1; numWidths++) {
            bar = 1;
            narrowMask |= (1 << numWidths);
            
            while (true) {
                // Counts the ways to split the remaining n-bar modules among the remaining
                // elements when each gets at least one module.
                v = combins(n - bar -1, elements - numWidths - 2);
            
                // narrowMask is 0 only when no earlier width is 1 and the current width exceeds 1. In
                // that case splits whose remaining widths also lack a 1 are not counted.
                if (noNarrow == 0 && narrowMask == 0 && n - bar - (elements - numWidths -1) >= elements - numWidths -1)
                    v -= combins(n - bar - (elements - numWidths), elements - numWidths -2);
                
                // With more than one element left, subtracts the splits in which one of them would
                // exceed maxWidth, multiplied by the number of positions that element could take.
                if (elements - numWidths -1 > 1) {
                    for (i = 0, j = n - bar - (elements - numWidths -2); j > maxWidth; j--) {
                        i += combins(n - bar - j -1, elements - numWidths -3);
                    }
                    
                    v -= i * (elements -1 - numWidths);
                } else if (n - bar > maxWidth) {
                    v--;
                }

                val -= v; 

                // Going negative means val falls among the patterns that start with this width;
                // val is restored so that it indexes within them, and n shrinks for the next
                // element.
                if (val < 0) {
                    val += v;
                    n -= bar;
                    
                    widths[numWidths] = bar;
                    break;
                }
                
                bar++;

                narrowMask &= ~(1 << numWidths);        
            }

        }

        widths[numWidths] = n;

        return widths;
        
    }
    
    
    /**
     * Binomial coefficient C(n, r) with division interleaved into the product. Example:
     * combins(5,2) has minDenom 2 and maxDenom 3; 5/1 = 5, then 5*4/2 = 10, and the loop stops at
     * i = 3, returning 10.
     */
    protected int combins(int n, int r) {
        int maxDenom, minDenom;
        int val;
        
        if (n-r > r) {
            minDenom = r;
            maxDenom = n-r;
        }
        else {
            minDenom = n-r;
            maxDenom = r;
        }
            
        val = 1;
        
        int j = 1;
        
        // After k steps val equals C(n, k) while k is at most minDenom, so every division is exact
        // and the intermediate values stay small.
        for (int i=n; i>maxDenom; i--) {
            val *= i;
            if (j<= minDenom) {
                val /= j;
                j++;
            }
        }
        
        for (j=j; j<=minDenom; j++) {
            val /= j;
        }
        
        return(val);
    }
    
    
    /**
     * Draws the layers from top to bottom, moving offsetY down by each layer's height. maxWidth
     * holds the widest layer in pixels, including its X-scaled module offset. The text is centred
     * under the result.
     */
    protected Dimension renderRSS(Graphics g, int[][] barMap, int[] separator,
                                  boolean stacked, boolean pdf417Expanded, int columns, int separatorRow) {
        
        int[][] map = null;
        int wth;
        int offsetX = 0, offsetY = 0;
        int maxWidth = 0;
        
        if (linkFlag) {
            // A fresh CC_A is built on each paint from secondaryCode with the column count given
            // by the caller.
            CC_A pdf = new CC_A();
            
            pdf.setCode(secondaryCode);
            pdf.PDFColumns = columns;
            
            map =  pdf.paintPDF417();
            // Horizontal module shift of the composite: 0 for a single row, 1 for stacked, and 2
            // for stacked with pdf417Expanded.
            if (!stacked && !pdf417Expanded) {
                offsetX = 0;
            }            
            if (stacked && !pdf417Expanded) {
                offsetX = 1;
            }
            if (stacked && pdf417Expanded) {
                offsetX = 2;
            }
            
            // Each composite row is barHeight2D pixels tall, and the composite is map.length rows
            // deep.
            Dimension d = renderBarMap(g, offsetX, offsetY, map, barHeight2D, map.length, X, barColor);
                        
            wth = d.width;

            maxWidth = Math.max(maxWidth, wth+offsetX*X);
            offsetY += barHeight2D * map.length;            
            
            if (!stacked && !pdf417Expanded) {
                // For a single row, the separator and the following linear row are shifted by the
                // difference between the composite width and the grid width, plus one module.
                offsetX = map[0].length - barMap[0].length + 1;
            }
            else {
                offsetX = 0;
            }

            // The separator is drawn as a single row X pixels tall.
            map = new int[1][separator.length];
            map[0] = separator;
            
            d = renderBarMap(g, offsetX, offsetY, map, X, 1, X, barColor);
            
            wth = d.width;
            
            maxWidth = Math.max(maxWidth, wth+offsetX*X);
            offsetY += X;
        
        }
            
        // In the non-stacked case the grid is one row of barHeight, drawn at the offsetX left by
        // the composite step.
        if (!stacked) {
            Dimension d = renderBarMap(g, offsetX, offsetY, barMap, barHeight, barMap.length, X, barColor);
            
            wth = d.width;
            
            maxWidth = Math.max(maxWidth, wth+offsetX*X);                
            offsetY += barHeight;            
        }
        if (stacked && !pdf417Expanded) {
            int[] rowHeight = new int[barMap.length];
            int separatorGap = 2;
            
            // Omnidirectional grids place bar rows at 0 and 4, so separator rows fall where i is
            // not a multiple of 4.
            if (format == FORMAT_STACKED_OMNIDIRECTIONAL) separatorGap = 4;
            int sumHeight = 0;
            for (int i=0; i<rowHeight.length; i++) {
                
                // Rows at multiples of separatorGap are bar rows (5X and 7X when stacked, barHeight
                // otherwise), and the rest are separators of height X: rows 0 and 2 when stacked, 0
                // and 4 when omnidirectional.
                if ((i%separatorGap) == 0) {
                    rowHeight[i] = format == FORMAT_STACKED ? (i == 0 ? 5*X : 7*X) : barHeight;
                }
                else 
                    rowHeight[i] = X;

                sumHeight += rowHeight[i];
            }            
            // The overload that takes a per-row height array lets separator and bar rows differ in
            // height.
            Dimension d = renderBarMap(g, offsetX, offsetY, barMap, rowHeight, barMap.length, X, 0, 0, barColor);
            
            wth = d.width;
            
            maxWidth = Math.max(maxWidth, wth+offsetX*X);                
            offsetY += sumHeight;            
        }
        if (stacked && pdf417Expanded) {
            int[] rowHeight = new int[barMap.length];
            int separatorGap = 4;
            
            int sumHeight = 0;
            for (int i=0; i<rowHeight.length; i++) {
                
                if ((i%separatorGap) == 0) {
                    rowHeight[i] = barHeight;
                }
                else 
                    rowHeight[i] = X;
                // Only rows above separatorRow count toward the height, so offsetY advances only
                // that far.
                if (i < separatorRow) sumHeight += rowHeight[i];                
            }            
            Dimension d = renderBarMap(g, offsetX, offsetY, barMap, rowHeight, barMap.length, X, 0, 0, barColor);
            
            wth = d.width;
            
            maxWidth = Math.max(maxWidth, wth+offsetX*X);                
            offsetY += sumHeight;            
        }

        
        // The text is centred on half the widest layer and drawn below everything painted so far.
        int textHeight = paintText(g, buildCodeText(), maxWidth/2, offsetY).height;
        offsetY += textHeight;
        
        currentY = offsetY;
        // Leaves the end position in the inherited fields for any later drawing.
        currentX = offsetX + (barMap[0].length + X);
        
        return(new Dimension(maxWidth, offsetY));
    }
    
    
    /**
     * Fills separator row 1 between bar rows 0 and 2. Where both rows share a colour, the
     * separator takes the opposite one; where they differ, it alternates in the middle and stays
     * light within four modules of either end.
     */
    private void paintStackedSeparator(int[][] barMap) {
        
        final int currentX = 0;
        int currentY = 1;
        boolean whiteBar = false;
        
        int offset = currentX;
        int width = barMap[0].length;
        
        // The first module is set light before the loop, so offset and i both continue from column
        // 1.
        offset += addBarMap (barMap, offset, currentY, 1, false);
        
        for (int i=1; i<width; i++) {
            if (barMap[0][offset] == barMap[2][offset]) {
                if (barMap[0][offset] == BLACK) {
                
                    offset += addBarMap(barMap, offset, currentY, 1, false);
                    whiteBar = false;
                }
                else {
                    offset += addBarMap(barMap, offset, currentY, 1, true);
                    whiteBar = true;
                }
            }
            else {
                // Alternate only away from both ends of the row
                if (i>3 && i< width-4) {
                    whiteBar = !whiteBar;
                }
                else
                    whiteBar = false;
                    
                // whiteBar is passed straight as the colour flag, so a true value paints a dark
                // module here despite its name.
                offset += addBarMap(barMap, offset, currentY, 1, whiteBar);
            }
        }        
    }
    
    /**
     * Builds the composite separator from a bar row, skipping four columns at each end. Outside
     * the finder span 18..30 each module is the inverse of the bar row. Inside the span, a dark
     * source gives a light module and a light source alternates with the module to its left. When
     * leftChecksum is 3, column 28 is forced dark.
     */
    private void paintRSS2DSeparator(int[] sourceTrace, int[] map) {
    
        for (int i=4; i < sourceTrace.length-4; i++) { 
                
            if (i >= 18 && i <= 30) {
                if (leftChecksum == 3 && i == 27) {
                    map[i+1] = BarCode.BLACK;
                }
                else if (leftChecksum == 3 && i == 28)  {
                    // already set in the previous step
                }
                else if (sourceTrace[i] == BLACK)  {
                    map[i] = WHITE;
                }
                else {
                    // Alternation reads map[i-1], which this same loop has just written, so
                    // columns must be filled left to right.
                    map[i] = (map[i-1] == BLACK? WHITE:BLACK);
                }
            }
            else {
                if (sourceTrace[i] == WHITE)
                    map[i] = BLACK;
                else map[i] = WHITE; 
            }
                        
        }
    }
    
    /**
     * Same rule as paintRSS2DSeparator, but over the 96-column row with a second finder span at
     * 65..77. When rightChecksum is 3, column 75 is forced dark; when leftChecksum is 3, column 28
     * is.
     */
    private void paintRSS2DSeparatorNonStacked(int[] sourceTrace, int[] map) {
    
        for (int i=4; i < sourceTrace.length-4; i++) { 
                
            if ((i >= 18 && i <= 30) || (i >= 65 && i <= 77)) {
                if (rightChecksum == 3 && i == 74) {
                    map[i+1] = BarCode.BLACK;
                }
                else if (rightChecksum == 3 && i == 75)  {
                    // already set in the previous step
                }
                else if (leftChecksum == 3 && i == 27) {
                    map[i+1] = BarCode.BLACK;
                }
                else if (leftChecksum == 3 && i == 28)  {
                    // already set in the previous step
                }
                else if (sourceTrace[i] == BLACK)  {
                    map[i] = WHITE;
                }
                else {
                    map[i] = (map[i-1] == BLACK? WHITE:BLACK);
                }
            }
            else {
                if (sourceTrace[i] == WHITE)
                    map[i] = BLACK;
                else map[i] = WHITE; 
            }
                        
        }
    }
    /**
     *  Paints the three separator rows between the two rows of the
     *  stacked omnidirectional symbol.
     *
     *  @param barMap The 2D array used to draw the barcode with the help from BarCode
     */
    
    private void paintStackedOmniDirectionalSeparator(int[][] barMap) {
        // Row 1 sits under bar row 0; row 3 is painted as currentY + 1 after currentY becomes 2.
        int currentY = 1;
        
        int width = barMap[0].length;

        // Separator below the upper row
        for (int i = 4; i < width - 4; i++) {
            // Finder pattern area
            if (i >= 18 && i <= 30) {
                if (barMap[0][i] == BLACK) {
                    addBarMap(barMap, i, currentY, 1, false);
                } else {
                    // Inside the finder span, a light source module gives a dark separator module
                    // only when the one to its left is light, so the separator alternates there.
                    if (barMap[1][i - 1] == WHITE) {
                        addBarMap(barMap, i, currentY, 1, true);
                    } else {
                        addBarMap(barMap, i, currentY, 1, false);
                    }
                }
            } else {
                if (barMap[0][i] == WHITE) {
                    addBarMap(barMap, i, currentY, 1, true);
                } else {
                    addBarMap(barMap, i, currentY, 1, false);
                }
            }
        }
        
        currentY = 2;
        // Middle separator with alternating modules
        boolean useBlack = false;
        // Row 2 starts light at column 4 and alternates to column width-5.
        for (int i = 4; i < width - 4; i++) {
            addBarMap(barMap, i, currentY, 1, useBlack);
            useBlack = !useBlack;
        }
    
        // Separator above the lower row
        for (int i = 4; i < width - 4; i++) {
            // Finder pattern area
            if (i>= 19 && i <= 31) {
                // The lower finder span is shifted one column right to 19..31. When rightChecksum
                // is 3, the module at column 29 is forced dark and column 29 is then left
                // untouched.
                if (rightChecksum == 3 && i == 28) {
                    addBarMap(barMap, i + 1, currentY + 1, 1, true);
                }
                else if (rightChecksum == 3 && i == 29) {
                    // already set in the previous step
                }
                else if (barMap[4][i] == BLACK)  {
                    addBarMap(barMap, i, currentY + 1, 1, false);
                } else {
                    if (barMap[3][i - 1] == WHITE)  {
                        addBarMap(barMap, i, currentY + 1, 1, true);
                    } else {
                        addBarMap(barMap, i, currentY + 1, 1, false);
                    }
                }
            } 
            else {
                if (barMap[4][i] == WHITE) {
                    addBarMap(barMap, i, currentY + 1, 1, true);
                } else {
                    addBarMap(barMap, i, currentY + 1, 1, false);
                }
            }
        }
    }
}
