package com.peltanor.rss;

import java.math.BigInteger;

/**
 * CC-A composite component (ISO/IEC 24723): base-928 compaction of the packed bits, Reed-Solomon
 * codewords modulo 929, rows between row address patterns. Data too big for CC-A goes to CC_B.
 */
class CC_A extends CC_B
{
	/**
	 * One row per CC-A size (ISO/IEC 24723 Tables 9 to 11), in the order of RSSUtil's CCxSizes:
	 * columns, rows, data codewords, ecc codewords, first left, centre and right RAP.
	 */
	private static int[][] variants = {
		{2, 5, 6, 4, 39, 0, 19}, {2, 6, 8, 4, 1, 0, 33}, {2, 7, 9, 5, 32, 0, 12}, {2, 8, 11, 5, 8, 0, 40},
		{2, 9, 12, 6, 14, 0, 46}, {2, 10, 14, 6, 43, 0, 23}, {2, 12, 17, 7, 20, 0, 52},
		{3, 4, 8, 4, 11, 43, 23}, {3, 5, 10, 5, 1, 33, 13}, {3, 6, 12, 6, 5, 37, 17}, {3, 7, 14, 7, 15, 47, 27},
		{3, 8, 17, 7, 21, 1, 33},
		{4, 3, 8, 4, 40, 20, 52}, {4, 4, 11, 5, 43, 23, 3}, {4, 5, 14, 6, 46, 26, 6}, {4, 6, 17, 7, 34, 14, 46},
		{4, 7, 20, 8, 29, 9, 41}
	};

	CC_A()
	{
		// CC-A also uses 4, 5 and 6 error correction codewords: their generator rows go in front.
		int[][] rows = new int[coef.length + 3][];
		for (int k = 4; k <= 6; k++)
			rows[k - 4] = generator(k);
		System.arraycopy(coef, 0, rows, 3, coef.length);
		coef = rows;
	}

	/** Coefficients of (x-3)(x-3^2)...(x-3^k) modulo 929, lowest degree first, without the leading 1. */
	private static int[] generator(int k)
	{
		int[] g = new int[k + 1];
		g[0] = 1;
		int root = 1;
		for (int i = 1; i <= k; i++)
		{
			root = root * 3 % 929;
			for (int j = i; j >= 0; j--)
				g[j] = ((j > 0 ? g[j - 1] : 0) + 929 - root * g[j] % 929) % 929;
		}
		int[] row = new int[k];
		System.arraycopy(g, 0, row, 0, k);
		return row;
	}

	public int[][] paintPDF417()
	{
		int[] sizes = PDFColumns == 2 ? RSSUtil.CC2Sizes : PDFColumns == 3 ? RSSUtil.CC3Sizes : RSSUtil.CC4Sizes;
		int maxSize = PDFColumns == 2 ? RSSUtil.MAX_CCA2_SIZE : PDFColumns == 3 ? RSSUtil.MAX_CCA3_SIZE : RSSUtil.MAX_CCA4_SIZE;

		RSSUtil r = new RSSUtil();
		r.CCSizes = sizes;
		byte[] packed = new byte[sizes[sizes.length - 1] / 8];
		int size = r.pack(code, packed, 0);
		if (size < 0 || size > maxSize)
			return super.paintPDF417();

		int[] variant = null;
		for (int i = 0, n = 0; variant == null; i++)
			if (variants[i][0] == PDFColumns && n++ == size)
				variant = variants[i];
		PDFRows = variant[1];

		// Groups of 69 bits become 7 codewords base 928; a last group of b bits gives b/10+1.
		int[] cw = new int[PDFColumns * PDFRows];
		int nBits = sizes[size];
		int n = 0;
		for (int b = 0; b < nBits; b += 69)
		{
			int count = Math.min(69, nBits - b);
			BigInteger v = BigInteger.ZERO;
			for (int i = b; i < b + count; i++)
				v = v.shiftLeft(1).add(BigInteger.valueOf((packed[i / 8] >> (7 - i % 8)) & 1));
			int cwCount = count / 10 + 1;
			for (int j = cwCount - 1; j >= 0; j--)
			{
				cw[n + j] = v.mod(BigInteger.valueOf(928)).intValue();
				v = v.divide(BigInteger.valueOf(928));
			}
			n += cwCount;
		}
		genEC(cw, n, variant[3]);

		// The 3-column form has no left RAP
		int width = 17 * PDFColumns + (PDFColumns != 3 ? 10 : 0) + (PDFColumns != 2 ? 10 : 0) + 10 + 1;
		int[][] map = createBarMap(width, PDFRows, EMPTY);
		int left = variant[4], centre = variant[5], right = variant[6];
		int c = 0;
		for (int row = 0; row < PDFRows; row++)
		{
			int x = 0;
			int cluster = (left - 1) % 3;
			if (PDFColumns != 3)
				x += paintCharWithHeight(map, "bwbwbw", rap(left, 1), x, row);
			for (int col = 0; col < PDFColumns; col++)
			{
				if ((PDFColumns == 3 && col == 1) || (PDFColumns == 4 && col == 2))
					x += paintCharWithHeight(map, "bwbwbw", rap(centre, 7), x, row);
				x += paintCharWithHeight(map, "bwbwbwbw", toXSecuence(PDF417_BITS[cluster][cw[c++]]), x, row);
			}
			x += paintCharWithHeight(map, "bwbwbw", rap(right, 1), x, row);
			paintCharWithHeight(map, "b", "1", x, row);
			left = left % 52 + 1;
			centre = centre % 52 + 1;
			right = right % 52 + 1;
		}
		return map;
	}

	/** The six widths of row address pattern number, from column from of the patterns table. */
	private String rap(int number, int from)
	{
		String widths = "";
		for (int j = 0; j < 6; j++)
			widths += patterns[number - 1][from + j];
		return widths;
	}
}
