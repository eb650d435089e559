/*
 * Encodes a data string as RSS Expanded bar widths and draws them as one row or as stacked rows.
 * paintBarcode calls RSS14Enc, which packs the data with RSSUtil into a byte buffer, reads it back
 * as 12-bit values, and turns each value into element widths with createPattern, placing finder
 * widths between them. The widths are flattened into one array and passed to
 * paintNonStackedBarcode or paintStackedBarcode. Both fill integer bar maps with addBarMap, build
 * separator lines from a parallel sepMap, and hand the result to renderRSS. The encoded text is
 * the inherited code field, which setCode fills.
 */
package com.peltanor.rss;

import com.alvator.arch.ElxLoggerJ;

import java.awt.Dimension;
import java.awt.Graphics;

public class RSSExpanded extends RSSLimited
{
	//Logger
	private static ElxLoggerJ m_Log	= ElxLoggerJ.getLogger (RSSExpanded.class);

	/**
	 * Modulus for every checksum and weight update in createPattern; RSS14Enc also multiplies it
	 * by (pack - 3) to build the checksum value.
	 */
	private static final int			CHECKSUM_MOD	= 211;
	private static final int			MAX_DBL_SEGS	= 12;
	/**
	 * Widths per encoded row: indices 0-7 hold the left character, 8-12 the finder, and 13-20 the
	 * right character.
	 */
	private static final int			ELMNTS			= 21;

	/**
	 * Read at index 2*(fin2-2) for a row's left character and at the next index for its right one.
	 * For fin = -1, fin2 is 3, so the weights are 20 and 189.
	 */
	static int[]							parWeights		=
	{
		0, 1, 20, 189, 193, 62, 185, 113, 150, 46, 76, 43, 16, 109, 70, 134,
		148, 6, 120, 79, 103, 161, 55, 45
	};

	/**
	 * Each row gives three finder widths, written to slots 8-10 forward or 12-10 reversed, with
	 * the remaining two slots set to 1.
	 */
	private static int[][]				finders			=
	{
		{
			1, 8, 4
		},
		{
			3, 6, 4
		},
		{
			3, 4, 6
		},
		{
			3, 2, 8
		},
		{
			2, 6, 5
		},
		{
			2, 2, 9
		}
	};

	/**
	 * Row chosen by (pack-2)/2; entry i is the finder for encoded row i, where a positive value f
	 * means finders[f-1] forward and a negative value means it reversed.
	 */
	private static int[][]				finderSets		=
	{
		{
			1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0
		},
		{
			1, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0
		},
		{
			1, -3, 2, -4, 0, 0, 0, 0, 0, 0, 0
		},
		{
			1, -5, 2, -4, 3, 0, 0, 0, 0, 0, 0
		},
		{
			1, -5, 2, -4, 4, -6, 0, 0, 0, 0, 0
		},
		{
			1, -5, 2, -4, 5, -6, 6, 0, 0, 0, 0
		},
		{
			1, -1, 2, -2, 3, -3, 4, -4, 0, 0, 0
		},
		{
			1, -1, 2, -2, 3, -3, 4, -5, 5, 0, 0
		},
		{
			1, -1, 2, -2, 3, -3, 4, -5, 6, -6, 0
		},
		{
			1, -1, 2, -2, 3, -4, 4, -5, 5, -6, 6
		}
	};

	/**
	 * Segments per stacked row; paintStackedBarcode clamps it to 1..10, and RSS14Enc sets
	 * util.rowWidth to twice this value.
	 */
	protected int						stackedRowWidth	= 2;

	public RSSExpanded()
	{
		barType = 8;
		format = FORMAT_EXPANDED;
	}

	public RSSExpanded(int format)
	{
		barType = 8;
		this.format = format;
	}

	public void setCode(String humanReadableCode)
	{
		this.humanReadableCode = humanReadableCode;
		// Parentheses are kept only for the human-readable text, so "(01)123" is encoded as
		// "01123".
		this.code = humanReadableCode.replace("(", "").replace(")", "");
	}

	/**
	 * This is the setter method for the RSSExpanded property <code>stackedRowWidth</code>.
	 * 
	 * @param stackedRowWidth
	 *            int Width of a stacked Exapanded bar in segments
	 * @see getStackedRowWidth
	 */
	public void setStackedRowWidth(int stackedRowWidth)
	{
		this.stackedRowWidth = stackedRowWidth;
	}

	/**
	 * This is the getter method for the RSSExpanded property <code>stackedRowWidth</code>.
	 * 
	 * @return int currently set value for RSSExpanded property <code>stackedRowWidth</code>.
	 * @see setStackedRowWidth
	 */
	public int getStackedRowWidth()
	{
		return stackedRowWidth;
	}

	/**
	 * Fills rows[i] with the 21 widths of each character pair and returns the character count
	 * including the checksum character (pack + 1), or 0 when the checks or packing fail.
	 */
	protected int RSS14Enc(String data, int[][] rows, boolean linked)
	{
		int i;
		int pack;
		int weight = 0;
		int finSet;
		byte[] bytes = new byte[36];
		RSSUtil util = new RSSUtil();
		int startBit = 1;

		util.rowWidth = 22;
		if (format == RSS.FORMAT_EXPANDED_STACKED)
			util.rowWidth = stackedRowWidth * 2;

		int checksum = 0;
		int checksum_total = 0;

		// Encoding goes ahead only when both check2DData and isSymbolSeparator return 0.
		if ((pack = util.check2DData(data)) == 0 && (pack = isSymbolSeparator(data)) == 0)
		{
			// Symbol Identifier Field reset
			util.putBits(bytes, 0, 1, linked ? 1 : 0, startBit);

			// Process the numeric data digits
			pack = util.pack(data, bytes, startBit);

			// This is a different error in the RSS 14 spec limitations on data bit encoding size
			if (pack < 0)
				return 0;

			// Which finder sets do we need? Put the data bits in the beginning of the data portion of finderSets
			if ((bytes[0] & 0x40) == 0x40)
				bytes[0] |= (((pack + 1) & 1) << 5) + (pack > 13 ? 16 : 0);
			// Each test selects a bit pair from the flag bits already set and stores the parity of
			// pack+1 and whether pack exceeds 13. For pack 14 both bits are set; for pack 5
			// neither is.
			if ((bytes[0] & 0x60) == 0x00)
				bytes[0] |= (((pack + 1) & 1) << 4) + (pack > 13 ? 8 : 0);
			if ((bytes[0] & 0x71) == 0x30)
				bytes[0] |= (((pack + 1) & 1) << 1) + (pack > 13 ? 1 : 0);

			// pack 5 gives set 1 and pack 2 gives set 0; the loop below then covers (pack+2)/2
			// rows.
			finSet = (pack - 2) / 2;

			// Now repack the data nibbles and create the bar encodings
			for (i = 0; i < (pack + 2) / 2; ++i)
			{
				int fin;

				fin = finderSets[finSet][i];
				// Maps a finder id to a weight slot: fin 2 gives 4 and fin -4 gives 9.
				int fin2 = fin >= 0 ? fin * 2 : -fin * 2 + 1;

				// Row 0 has no left data character here, because that slot receives the checksum
				// pattern after the loop.
				if (i > 0)
				{
					weight = parWeights[2 * (fin2 - 2)];

					// It is the even element
					int val12 = getVal12(bytes, i * 2 - 1);

					// Create the bar coding
					checksum = createPattern(rows[i], 0, val12, checksum, weight, true);
				}

				// Now create the closing finders pattern
				if (fin < 0)
				{
					rows[i][12] = finders[-fin - 1][0];
					rows[i][11] = finders[-fin - 1][1];
					rows[i][10] = finders[-fin - 1][2];
					rows[i][9] = 1;
					rows[i][8] = 1;
				}
				else
				{
					rows[i][8] = finders[fin - 1][0];
					rows[i][9] = finders[fin - 1][1];
					rows[i][10] = finders[fin - 1][2];
					rows[i][11] = 1;
					rows[i][12] = 1;
				}

				// The right character exists only while pack > 2i. For pack 4, row 2 stops after
				// its finder.
				if (pack > i * 2)
				{
					weight = parWeights[2 * (fin2 - 2) + 1];

					// It is the odd element
					int val12 = getVal12(bytes, i * 2);

					// Create the bar coding
					checksum = createPattern(rows[i], 13, val12, checksum, weight, false);
				}
			}

			// First row partially encoded with the checksum now
			checksum_total = (pack - 3) * CHECKSUM_MOD + checksum;
			// With pack 5 and a running checksum of 17 the value is 2*211+17 = 439, encoded into
			// row 0's left slot.
			checksum = createPattern(rows[0], 0, checksum_total, 0, weight, true);
			return pack + 1;
		}
		return 0;
	}

	/**
	 * Turns a signed byte into 0..255, so -1 becomes 255.
	 */
	protected int byteToInt(byte b)
	{
		int i = b;
		if (i < 0)
		{
			i += 256;
		}
		return i;
	}

	protected Dimension paintStackedBarcode(Graphics g, int[] widths, int segments) throws Exception
	{
		int i, j;
		int ipos = 0;
		int currSym = 0;
		int rowNum = 0;
		int rowOffset = 0;
		int symNum = 0;
		int nsyms = segments;

		// Clamps the width, which keeps mapWidth within bounds.
		if (stackedRowWidth < 1)
			stackedRowWidth = 1;
		if (stackedRowWidth > 10)
			stackedRowWidth = 10;

		// Each segment spans 49 modules plus four guard columns, so a width of 2 gives 102.
		int mapWidth = stackedRowWidth * 49 + 2 + 2;
		int mapHeight = 100;
		int[][] barMap = createBarMap(mapWidth, mapHeight, EMPTY);
		int[][] sepMap = createBarMap(mapWidth, mapHeight, EMPTY);
		int[] sepRow;
		boolean[] rowOdd = new boolean[mapHeight];
		int[] rowNumber = new int[mapHeight];
		int currBar;
		int lastColor;
		boolean rev;

		symNum = 0;
		while (symNum < nsyms)
		{
			// Add row paddings
			rowNumber[rowOffset + 1] = X;
			rowNumber[rowOffset + 2] = X;
			rowNumber[rowOffset + 3] = X;

			rowOdd[rowOffset + 1] = false;
			rowOdd[rowOffset + 2] = false;
			rowOdd[rowOffset + 3] = false;

			// The first row stays at offset 0; each later row starts four lines lower.
			if (symNum > 0)
				rowOffset += 4;

			rowNum += 1;

			rev = false;
			rowOdd[rowOffset] = false;

			// When the row width is even, every even-numbered row is flagged for mirroring after
			// painting.
			if ((stackedRowWidth & 1) == 0 && !isOdd(rowNum))
			{
				rowOdd[rowOffset] = true;
			}

			currBar = 0;

			lastColor = 1;

			// A short last row at an odd distance from a full row is not mirrored and gains an
			// extra module instead. With width 2 and 3 segments, row 2 gives 3-4 = -1, which is
			// odd.
			if (rowOdd[rowOffset] && symNum + stackedRowWidth > nsyms && isOdd(nsyms - (symNum + stackedRowWidth)))
			{
				rowOdd[rowOffset] = false;
				currBar += addBarMap(barMap, getReversedX(currBar, rev, barMap[0].length), rowOffset, 1, lastColor == 0 ? true : false, rev, BLACK);
			}

			// When the row width is odd, the starting colour alternates with row parity instead.
			if ((stackedRowWidth & 1) == 1)
				lastColor = isOdd(rowNum) ? 1 : 0;

			currBar += addBarMap(barMap, getReversedX(currBar, rev, barMap[0].length), rowOffset, 1, lastColor == 0 ? true : false, rev, BLACK);

			lastColor = lastColor == 0 ? 1 : 0;

			currBar += addBarMap(barMap, getReversedX(currBar, rev, barMap[0].length), rowOffset, 1, lastColor == 0 ? true : false, rev, BLACK);

			lastColor = lastColor == 0 ? 1 : 0;

			for (i = 0; i < stackedRowWidth && symNum < nsyms; ++symNum, ++i)
			{
				ipos = currSym;
				// Each segment adds ELMNTS widths. When three finder widths starting at 8 or at 10
				// sum to 13, those elements are also drawn into sepMap, so the separators treat
				// them differently.
				for (j = 0; j < ELMNTS; ++j)
				{
					// if there is a potential separator there, paint it
					if (j >= 8 && j < 11 && widths[ipos + 8] + widths[ipos + 9] + widths[ipos + 10] == 13)
						addBarMap(sepMap, getReversedX(currBar, rev, barMap[0].length), rowOffset, widths[currSym], lastColor == 0 ? true : false, rev, BLACK);

					if (j >= 10 && j < 13 && widths[ipos + 10] + widths[ipos + 11] + widths[ipos + 12] == 13)
						addBarMap(sepMap, getReversedX(currBar, rev, barMap[0].length), rowOffset, widths[currSym], lastColor == 0 ? true : false, rev, BLACK);

					currBar += addBarMap(barMap, getReversedX(currBar, rev, barMap[0].length), rowOffset, widths[currSym], lastColor == 0 ? true : false, rev, BLACK);

					lastColor = lastColor == 0 ? 1 : 0;
					currSym += 1;
				}

			}

			currBar += addBarMap(barMap, getReversedX(currBar, rev, barMap[0].length), rowOffset, 1, lastColor == 0 ? true : false, rev, BLACK);

			lastColor = lastColor == 0 ? 1 : 0;

			currBar += addBarMap(barMap, getReversedX(currBar, rev, barMap[0].length), rowOffset, 1, lastColor == 0 ? true : false, rev, BLACK);
			lastColor = lastColor == 0 ? 1 : 0;

			// The separator between the previous row and this one is drawn only after this row
			// exists, because it reads both rows.
			if (rowOffset >= 4)
				paintSeparator(barMap, sepMap, rowOffset - 4);

			rowNumber[rowOffset] = barHeight;

		}

		// Now reverse the flagged rows of the map
		for (i = 0; i <= rowOffset; i = i + 4)
		{
			// Mirrors a flagged bar line together with the separator lines on either side of it.
			if (rowOdd[i] == true)
			{
				reverseArray(barMap[i]);
				reverseArray(barMap[i - 1]);
				reverseArray(barMap[i + 1]);
				reverseArray(sepMap[i]);
			}
		}

		// The top separator comes from the first bar line and its sepMap line.
		sepRow = new int[barMap[0].length];
		paintRSSExpanded2DSeparator(barMap[0], sepMap[0], sepRow);
		return renderRSS(g, barMap, sepRow, true, true, 4, rowOffset + 1);
	}

	/**
	 * Reverses only the first run of non-EMPTY cells in place, so padding stays put: [E,1,2,3,E]
	 * becomes [E,3,2,1,E].
	 */
	protected void reverseArray(int[] array)
	{
		int i;
		int start = -1;
		int end = -1;
		for (i = 0; i < array.length; ++i)
		{
			if (array[i] != EMPTY && start == -1)
			{
				start = i;
			}
			if (array[i] != EMPTY)
			{
				end = i;
			}
			if (array[i] == EMPTY && end != -1)
			{
				end = i - 1;
				break;
			}
		}

		// Copy into temp array
		int[] tarray = new int[array.length];
		// A copy is needed because the in-place swap would otherwise read cells that were already
		// overwritten.
		for (i = 0; i < array.length; ++i)
		{
			tarray[i] = array[i];
		}

		// Switch
		if (start > -1 && end > -1)
		{
			for (i = start; i <= end; ++i)
			{
				array[i] = tarray[end - (i - start)];
			}
		}
	}

	protected Dimension paintNonStackedBarcode(Graphics g, int[] widths, int segments) throws Exception
	{
		int i;
		int ipos = 0;
		int currSym = 0;
		int nsyms = segments;
		int symNum;

		// One line of 49 modules per segment plus four guard columns.
		int[][] barMap = createBarMap(nsyms * 49 + 4, 1, EMPTY);
		int[][] sepMap = createBarMap(barMap[0].length, 1, EMPTY);
		int[] sepRow;
		int currBar;
		int lastColor;

		currentX = 0;
		currentY = 0;

		currBar = 0;
		currBar += addBarMap(barMap, currBar, 0, 1, false);
		currBar += addBarMap(barMap, currBar, 0, 1, true);

		lastColor = 1;
		for (symNum = 0; symNum < nsyms; ++symNum)
		{
			ipos = currSym;
			for (i = 0; i < ELMNTS; ++i)
			{

				// if there is a potential separator there, paint it
				if (i >= 8 && i < 11 && widths[ipos + 8] + widths[ipos + 9] + widths[ipos + 10] == 13)
					addBarMap(sepMap, currBar, 0, widths[currSym], lastColor == 0 ? true : false);

				if (i >= 10 && i < 13 && widths[ipos + 10] + widths[ipos + 11] + widths[ipos + 12] == 13)
					addBarMap(sepMap, currBar, 0, widths[currSym], lastColor == 0 ? true : false);

				currBar += addBarMap(barMap, currBar, 0, widths[currSym], lastColor == 0 ? true : false);
				currSym += 1;
				lastColor = lastColor == 0 ? 1 : 0;
			}
		}

		// The two closing guard modules alternate, starting from the colour opposite the final
		// element.
		if (barMap[0][currBar - 1] != BLACK)
		{
			currBar += addBarMap(barMap, currBar, 0, 1, true);
			currBar += addBarMap(barMap, currBar, 0, 1, false);

		}
		else
		{
			currBar += addBarMap(barMap, currBar, 0, 1, false);
			currBar += addBarMap(barMap, currBar, 0, 1, true);
		}

		sepRow = new int[barMap[0].length];
		paintRSSExpanded2DSeparator(barMap[0], sepMap[0], sepRow);
		return renderRSS(g, barMap, sepRow, true, true, 4, 1);
	}

	protected Dimension paintBarcode(Graphics g) throws Exception
	{
		super.paintBarcode(g);

		if (barType != 8)
		{
			m_Log.error("Expected RSS Expanded");
			return new Dimension(0, 0);
		}

		// Any other format falls back to single-row Expanded.
		if (format != RSS.FORMAT_EXPANDED && format != RSS.FORMAT_EXPANDED_STACKED)
		{
			format = RSS.FORMAT_EXPANDED;
		}

		int i;
		int[][] encoded;
		encoded = new int[MAX_DBL_SEGS][ELMNTS];
		int pattenC = 0;

		// Determine whether to link this code
		if (secondaryCode.length() > 0)
			linkFlag = true;
		else
			linkFlag = false;

		// First, initialize variables
		currentX = 0;
		currentY = 0;

		int[] widths;
		int segments = 0;
		int size;

		widths = new int[256];
		// Raises the bar height to at least 34 modules.
		if (barHeight < X * 34)
			barHeight = X * 34;

		size = RSS14Enc(code, encoded, linkFlag);
		// Each encoded row holds two characters. With size 5, rows 0 and 1 are copied whole, and
		// the loop leaves i at 4 = size-1.
		for (i = 0, segments = 0; i < size - 1; i += 2, segments += 1)
		{
			for (int j = 0; j < ELMNTS; ++j)
				widths[pattenC++] = encoded[i / 2][j];
		}
		// Handle last odd digit
		if (i == size - 1)
		{
			segments += 1;
			// Only the 13 left-character and finder widths of the last row are copied.
			for (int j = 0; j < ELMNTS - 8; ++j)
				widths[pattenC++] = encoded[i / 2][j];
		}

		if (format != RSS.FORMAT_EXPANDED_STACKED)
			return paintNonStackedBarcode(g, widths, segments);
		else
			return paintStackedBarcode(g, widths, segments);
	}

	protected boolean isOdd(int value)
	{
		// Negative values also work: -1 & 1 is 1.
		if ((value & 0x1) != 0)
			return true;
		else
			return false;
	}

	/**
	 * Picks the evncal group whose upper bound in column 6 is at least val, subtracts its base,
	 * and uses integer division and remainder by column 4 to split the result into odd and even
	 * values. Each value becomes four widths via getRSSwidths. For val 400 this gives group 1,
	 * 400-348 = 52, odd 2, even 12.
	 */
	private int createPattern(int[] pattern, int pattOff, int val, int checksum, int weight, boolean rev)
	{
		int i;
		int n;
		int[][] evncal =
		{
			{
				12, 7, 5, 2, 4, 0, 347
			},
			{
				10, 5, 7, 4, 20, 348, 1387
			},
			{
				8, 4, 9, 5, 52, 1388, 2947
			},
			{
				6, 3, 11, 6, 104, 2948, 3987
			},
			{
				4, 1, 13, 8, 204, 3988, 4191
			}
		};
		long vOdd = 0, vEven = 0;
		int chkWeightOdd = weight;
		// For weight 20 the even weights start at 60, and each element multiplies its weight by 9
		// mod 211.
		int chkWeightEven = (weight * 3) % CHECKSUM_MOD;
		int[] oddw, evenw;

		// The i < 4 test stops the search at the last group.
		for (i = 0; val > evncal[i][6] && i < 4; ++i) ;

		vOdd = (long) Math.floor((val - evncal[i][5]) / evncal[i][4]);
		vEven = (long) Math.floor((val - evncal[i][5]) % evncal[i][4]);

		oddw = getRSSwidths((int) vOdd, evncal[i][0], 4, evncal[i][1], 0);

		for (n = 0; n < 4; ++n)
		{
			// With rev the odd widths go to slots 0,2,4,6 and the even widths to 1,3,5,7; without
			// it the order mirrors to 7,5,3,1 and 6,4,2,0.
			if (rev)
				pattern[pattOff + n * 2] = oddw[n];
			else
				pattern[pattOff + 7 - n * 2] = oddw[n];
			checksum = (checksum + chkWeightOdd * oddw[n]) % CHECKSUM_MOD;
			chkWeightOdd = (chkWeightOdd * 9) % CHECKSUM_MOD;
		}

		evenw = getRSSwidths((int) vEven, evncal[i][2], 4, evncal[i][3], 1);

		for (n = 0; n < 4; n++)
		{
			if (rev)
				pattern[pattOff + 1 + n * 2] = evenw[n];
			else
				pattern[pattOff + 6 - n * 2] = evenw[n];
			checksum = (checksum + chkWeightEven * evenw[n]) % CHECKSUM_MOD;
			chkWeightEven = (chkWeightEven * 9) % CHECKSUM_MOD;
		}

		return checksum;
	}

	private int getVal12(byte[] bytes, int i)
	{
		// Value i starts at bit 12i, that is byte 3i/2. For i=1 it is the low nibble of byte 1
		// plus all of byte 2; for i=2 it is byte 3 plus the high nibble of byte 4.
		int ptr = (i * 3) / 2;
		int val12;
		if ((i & 0x1) != 0)
			val12 = ((byteToInt(bytes[ptr]) & 0x0F) << 8) + byteToInt(bytes[ptr + 1]);
		else
			val12 = (byteToInt(bytes[ptr]) << 4) + (byteToInt(bytes[ptr + 1]) >> 4);
		return val12;
	}

	/**
	 * Returns the index of the first '^', or 0 when there is none.
	 */
	private int isSymbolSeparator(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == '^')
			{
				return i;
			}
		}
		return 0;
	}

	private int getReversedX(int x0, boolean rev, int len)
	{
		// Mirrors a column when rev is set: with len 102, column 0 becomes 101.
		if (rev)
			return len - (x0 + 1);
		else
			return x0;
	}

	/**
	 * Fills the three lines below a bar line. Line row+1 is the inverse of row, line row+3 is the
	 * inverse of row+4, and line row+2 alternates colours. A separator run stops four columns
	 * before its bar line ends.
	 */
	private void paintSeparator(int[][] barMap, int[][] sepMap, int row)
	{
		int x;
		int row2 = row + 1;

		int len = barMap[0].length;

		for (x = 4; x < len - 4; ++x)
		{
			if (barMap[row][x + 4] == EMPTY)
				break;
			if (sepMap[row][x] != EMPTY)
			{
				// Finder cells taken from sepMap force the opposite colour, or else alternate with
				// the previous separator cell.
				if (sepMap[row][x] == BLACK)
					addBarMap(barMap, x, row2, 1, false);
				else
					addBarMap(barMap, x, row2, 1, barMap[row2][x - 1] == WHITE ? true : false);
			}
			else
			{
				if (barMap[row][x] == WHITE)
					addBarMap(barMap, x, row2, 1, true);
				else
					addBarMap(barMap, x, row2, 1, false);
			}
		}

		row2 = row + 2;
		boolean nextColor = false;
		// Create pattern line
		for (x = 4; x < len - 4; ++x)
		{
			addBarMap(barMap, x, row2, 1, nextColor);
			nextColor = !nextColor;
		}

		row2 = row + 3;

		for (x = 4; x < len - 4; ++x)
		{
			if (barMap[row + 4][x + 4] == EMPTY)
				break;
			if (sepMap[row + 4][x] != EMPTY)
			{
				if (sepMap[row + 4][x] == BLACK)
					addBarMap(barMap, x, row2, 1, false);
				else
					addBarMap(barMap, x, row2, 1, barMap[row2][x - 1] == WHITE ? true : false);
			}
			else
			{
				if (barMap[row + 4][x] == WHITE)
					addBarMap(barMap, x, row2, 1, true);
				else
					addBarMap(barMap, x, row2, 1, false);
			}
		}
	}

	/**
	 * Builds a one-line separator into sepRow by inverting row, using copyRow for finder cells;
	 * the result is passed to renderRSS.
	 */
	private void paintRSSExpanded2DSeparator(int[] row, int[] copyRow, int[] sepRow)
	{
		int x;
		int len = row.length;

		for (x = 4; x < len - 4; ++x)
		{
			if (row[x + 4] == EMPTY)
				break;
			if (copyRow[x] != EMPTY)
			{
				if (copyRow[x] == BLACK)
					sepRow[x] = WHITE;
				else
					sepRow[x] = sepRow[x - 1] == BLACK ? WHITE : BLACK;
			}
			else
			{
				if (row[x] == WHITE)
					sepRow[x] = BLACK;
				else
					sepRow[x] = WHITE;
			}
		}
	}

}
