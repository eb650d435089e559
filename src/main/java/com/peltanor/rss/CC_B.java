/*
 * Builds a PDF417-style bar map, a grid of module values, from the inherited code, sized by
 * PDFColumns, which must be 2, 3 or 4. paintPDF417 packs the data into bytes through RSSUtil and
 * turns the packed size into an index of the per-column size tables. It stores the chosen row of
 * configurations in selectedConfiguration. PDF417_compact_binary reads that field to lay out
 * byte-compacted codewords and 900 padding, and calls genEC to add Reed-Solomon codewords modulo
 * 929. paintPDF417 then paints the codewords row by row between rotating row indicator patterns,
 * using PDFColumns, PDFRows, currentX, currentY and painting helpers that are inherited rather
 * than declared here.
 */
package com.peltanor.rss;

import java.math.BigInteger;

/**
 * PDFColumns must hold 2, 3 or 4 before paintPDF417 runs, because only those values assign the
 * size tables and the map width.
 */
class CC_B extends CC
{
	/**
	 * Size of the packing buffer, equal to the last entry of dataBytes4, so the largest 4-column
	 * size can be filled from it.
	 */
	private final static int MAX_BYTES = 148;
    /**
     * Each FORMAT value is the index of a row of configurations whose first two entries are
     * columns and rows; for example FORMAT_2X17 = 9 selects {2,17,34,10,...}, 2 columns by 17
     * rows.
     */
    public static int FORMAT_1X11  = 0;
    public static int FORMAT_1X14  = 1;
    public static int FORMAT_1X17  = 2;
    public static int FORMAT_1X20  = 3;
    public static int FORMAT_1X24  = 4;
    public static int FORMAT_1X28  = 5;
    public static int FORMAT_2X8   = 6;
    public static int FORMAT_2X11  = 7;
    public static int FORMAT_2X14  = 8;
    public static int FORMAT_2X17  = 9;
    public static int FORMAT_2X20  = 10;
    public static int FORMAT_2X23  = 11;
    public static int FORMAT_2X26  = 12;
    /**
     * The 3-column rows of configurations start at index 13, after the seven 2-column rows at 6 to
     * 12.
     */
    public static int FORMAT_3X6   = 13;
    public static int FORMAT_3X8   = 14;
    public static int FORMAT_3X10  = 15;
    public static int FORMAT_3X12  = 16;
    public static int FORMAT_3X15  = 17;
    public static int FORMAT_3X20  = 18;
    public static int FORMAT_3X26  = 19;
    public static int FORMAT_3X32  = 20;
    public static int FORMAT_3X38  = 21;
    public static int FORMAT_3X44  = 22;
    /**
     * The 4-column rows of configurations start at index 23, so FORMAT_4X10 = 26 selects
     * {4,10,40,16,...}.
     */
    public static int FORMAT_4X4   = 23;
    public static int FORMAT_4X6   = 24;
    public static int FORMAT_4X8   = 25;
    public static int FORMAT_4X10  = 26;
    public static int FORMAT_4X12  = 27;
    public static int FORMAT_4X15  = 28;
    public static int FORMAT_4X20  = 29;
    public static int FORMAT_4X26  = 30;
    public static int FORMAT_4X32  = 31;
    public static int FORMAT_4X38  = 32;
    public static int FORMAT_4X44  = 33;

  // Each array represent the number of data bytes supported given a number of columns for format B
  public static int dataBytes2[] = {   26,32,37,42 };
  /**
   * Entry n equals the total codewords minus the error correction codewords of the configurations
   * row named at position n of configurations2, e.g. 34 - 10 = 24 for FORMAT_2X17; the 26 bytes of
   * dataBytes2[0] fill those 24 codewords as 2 header codewords, four 6-byte groups of 5 codewords
   * and 2 single-byte codewords.
   */
  public static int dataCw2[] = { 24,29,33,37};
  /**
   * Entry n equals the CONF_EC value of the configurations row named at position n of
   * configurations2.
   */
  public static int eccCw2[] = { 10,11,13,15};
  /**
   * Maps the size index computed in paintPDF417 to a FORMAT row; the four 2-column arrays share
   * that index and must keep the same length and order.
   */
  public static int configurations2[] = { FORMAT_2X17, FORMAT_2X20, FORMAT_2X23, FORMAT_2X26 };

  /**
   * dataBytes3[5] = 96 is sixteen 6-byte groups, which take 2 + 16 × 5 = 82 codewords, matching
   * dataCw3[5].
   */
  public static int dataBytes3[] = {   26,38,52,67,81,96 };
  /**
   * For FORMAT_3X15 the configurations row holds 45 codewords, of which 21 are error correction,
   * leaving the 24 data codewords listed first here.
   */
  public static int dataCw3[] = { 24,34,46,58,70,82};
  public static int eccCw3[] = { 21,26,32,38,44,50};
  /**
   * Like configurations2, position n here pairs with position n of dataBytes3, dataCw3 and eccCw3.
   */
  public static int configurations3 [] = { FORMAT_3X15, FORMAT_3X20, FORMAT_3X26, FORMAT_3X32, FORMAT_3X38, FORMAT_3X44 };

  /**
   * dataBytes4[7] = 148 is twenty-four 6-byte groups (2 + 120 codewords) plus 4 single-byte
   * codewords, giving the 126 of dataCw4[7].
   */
  public static int dataBytes4[] = {   26,33,44,62,84,105,127,148 };
  public static int dataCw4[] = { 24,30,39,54,72,90,108,126};
  public static int eccCw4[] = { 16,18,21,26,32,38,44,50};
  /**
   * The 4-column sizes reachable through this array start at FORMAT_4X10.
   */
  public static int configurations4 [] = { FORMAT_4X10, FORMAT_4X12, FORMAT_4X15, FORMAT_4X20, FORMAT_4X26, FORMAT_4X32, FORMAT_4X38, FORMAT_4X44 };


  //  Column positions of each value in the configurations array
  private static int CONF_COLUMNS=0;	
  /**
   * Positions inside a configurations row; e.g. {3,15,45,21,...} gives 3 columns, 15 rows, 45
   * codewords in all and 21 error correction codewords.
   */
  private static int CONF_ROWS=1;	
  private static int CONF_CODEWORDS=2;	
  private static int CONF_EC=3;	

  // Refesrhce to each array of values, depending on the numbe rof columns of the code

  public int CCSizes[]=null;
  /**
   * Assigned in paintPDF417 to the static 2-, 3- or 4-column arrays and null before that; they are
   * shared references to those arrays.
   */
  public int dataCw[],eccCw[],dataBytes[],cwConfigurations[];

  public int PDFMaxRows=0;

  // Index of the selected row in the configurations array
  protected int selectedConfiguration=-1;

  // Generator polynomials for Reed Solomon error correction codewords for each ecw size.

  protected int coef[][]={
	    { 76, 925, 537, 597, 784, 691, 437 },
	    { 237, 308, 436, 284, 646, 653, 428, 379 },	     
	    { 567, 527, 622, 257, 289, 362, 501, 441, 205 },
	    { 377, 457, 64, 244, 826, 841, 818, 691, 266, 612 },
	    { 462, 45, 565, 708, 825, 213, 15, 68, 327, 602, 904 },
	    { 597, 864, 757, 201, 646, 684, 347, 127, 388, 7, 69, 851 },	
	    { 764, 713, 342, 384, 606, 583, 322, 592, 678, 204, 184, 394, 692 },	
	    { 669, 677, 154, 187, 241, 286, 274, 354, 478, 915, 691, 833, 105, 215 },	
	    { 460, 829, 476, 109, 904, 664, 230, 5, 80, 74, 550, 575, 147, 868, 642 },	
	    { 274, 562, 232, 755, 599, 524, 801, 132, 295, 116, 442, 428, 295, 42, 176, 65 },	
	    { 425, 115, 298, 430, 650, 259, 61, 843, 437, 163, 510, 916, 733, 55, 98, 70, 192 },	
	    { 279, 577, 315, 624, 37, 855, 275, 739, 120, 297, 312, 202, 560, 321, 233, 756, 760, 573 },	
	    { 250, 200, 170, 75, 181, 923, 249, 491, 407, 506, 177, 806, 201, 508, 17, 371, 821, 754, 787 },	
	    { 712, 448, 647, 12, 152, 45, 64, 540, 736, 109, 802, 176, 717, 258, 274, 375, 710, 880, 632, 500 },	
	    { 108, 519, 781, 534, 129, 425, 681, 553, 422, 716, 763, 693, 624, 610, 310, 691, 347, 165, 193, 259, 568 },	
	    { 665, 78, 55, 95, 838, 432, 928, 155, 244, 633, 296, 927, 716, 578, 678, 66, 875, 563, 519, 76, 6, 772 },	
	    { 78, 93, 294, 597, 143, 457, 749, 101, 843, 247, 630, 1, 631, 503, 251, 194, 462, 772, 473, 581, 32, 538, 455 },	
	    { 142, 819, 128, 166, 238, 308, 701, 385, 135, 54, 322, 608, 54, 713, 555, 628, 249, 200, 585, 697, 806, 273, 747, 433 },	
	    { 847, 899, 732, 320, 251, 348, 492, 374, 765, 287, 169, 141, 760, 375, 314, 912, 916, 55, 608, 104, 454, 439, 208, 39, 367 },	
	    { 443, 284, 887, 544, 788, 93, 477, 760, 331, 608, 269, 121, 159, 830, 446, 893, 699, 245, 441, 454, 325, 858, 131, 847, 764, 169 },	
	    { 694, 825, 149, 114, 688, 357, 100, 531, 165, 560, 610, 857, 433, 438, 671, 463, 21, 93, 269, 175, 636, 694, 151, 531, 383, 710, 504 },	
	    { 720, 222, 72, 452, 378, 879, 525, 509, 65, 920, 470, 712, 321, 277, 339, 557, 201, 586, 99, 563, 203, 427, 93, 560, 840, 461, 925, 580 },	
	    { 656, 241, 845, 9, 239, 126, 738, 452, 465, 800, 316, 231, 509, 305, 462, 62, 864, 33, 862, 261, 397, 14, 264, 500, 706, 42, 478, 318, 808 },	
	    { 926, 138, 383, 498, 910, 26, 471, 549, 794, 484, 487, 390, 12, 104, 453, 136, 194, 211, 655, 89, 541, 683, 364, 392, 324, 635, 915, 604, 235, 563 },	
	    { 347, 757, 120, 379, 528, 380, 358, 142, 371, 861, 204, 898, 860, 679, 660, 825, 612, 252, 8, 270, 66, 196, 695, 234, 76, 886, 706, 108, 673, 764, 757 },	
	    { 361, 575, 922, 525, 176, 586, 640, 321, 536, 742, 677, 742, 687, 284, 193, 517, 273, 494, 263, 147, 593, 800, 571, 320, 803, 133, 231, 390, 685, 330, 63, 410 },	
	    { 444, 62, 430, 649, 322, 503, 439, 919, 674, 113, 167, 254, 905, 465, 35, 816, 598, 685, 766, 521, 619, 177, 20, 33, 497, 771, 273, 214, 777, 885, 706, 593, 298 },	
	    { 385, 50, 506, 681, 221, 392, 710, 83, 202, 795, 670, 291, 886, 737, 782, 843, 552, 830, 642, 362, 633, 603, 889, 80, 261, 632, 85, 831, 191, 697, 564, 264, 797, 891 },	
	    { 242, 151, 23, 589, 873, 839, 42, 656, 847, 569, 818, 906, 901, 261, 273, 144, 898, 12, 278, 843, 521, 375, 47, 143, 828, 499, 420, 395, 606, 868, 733, 146, 473, 83, 812 },	
	    { 244, 686, 274, 709, 855, 836, 175, 642, 581, 699, 864, 695, 110, 358, 590, 518, 59, 841, 85, 222, 923, 830, 384, 529, 855, 548, 362, 634, 768, 199, 870, 504, 454, 311, 871, 575 },	
	    { 239, 223, 33, 622, 370, 90, 897, 781, 27, 607, 464, 18, 521, 118, 776, 176, 374, 384, 791, 173, 772, 708, 3, 510, 190, 478, 499, 153, 838, 487, 343, 191, 73, 435, 673, 806, 793 },	
	    { 234, 228, 438, 848, 133, 703, 529, 721, 788, 322, 280, 159, 738, 586, 388, 684, 445, 680, 245, 595, 614, 233, 812, 32, 284, 658, 745, 229, 95, 689, 920, 771, 554, 289, 231, 125, 117, 518 },	
	    { 182, 721, 259, 375, 745, 783, 908, 264, 921, 832, 643, 94, 733, 368, 62, 920, 514, 561, 148, 811, 350, 692, 142, 424, 769, 899, 102, 407, 819, 218, 682, 281, 789, 882, 159, 225, 216, 107, 622 },	
	    { 115, 316, 706, 205, 565, 714, 734, 595, 555, 385, 784, 243, 256, 353, 203, 41, 571, 894, 287, 492, 389, 726, 404, 512, 670, 699, 208, 742, 460, 89, 261, 99, 264, 60, 324, 684, 729, 156, 10, 5 },	
	    { 805, 469, 613, 283, 444, 918, 278, 254, 764, 463, 299, 627, 177, 869, 845, 490, 322, 326, 116, 15, 428, 826, 767, 272, 557, 918, 297, 757, 246, 154, 58, 25, 89, 684, 470, 467, 213, 892, 226, 45, 12 },	
	    { 183, 435, 336, 53, 317, 213, 253, 38, 505, 268, 239, 460, 628, 775, 34, 916, 749, 665, 904, 431, 642, 123, 211, 905, 821, 326, 652, 401, 349, 693, 443, 583, 36, 518, 335, 58, 295, 365, 64, 242, 297, 33 },	
	    { 381, 647, 236, 888, 515, 730, 359, 789, 267, 667, 461, 420, 77, 216, 130, 144, 724, 839, 19, 187, 1, 30, 410, 557, 604, 921, 526, 832, 92, 345, 732, 12, 64, 155, 256, 273, 63, 65, 681, 446, 373, 518, 96 },	
	    { 476, 36, 659, 848, 678, 64, 764, 840, 157, 915, 470, 876, 109, 25, 632, 405, 417, 436, 714, 60, 376, 97, 413, 706, 446, 21, 3, 773, 569, 267, 272, 213, 31, 560, 231, 758, 103, 271, 572, 436, 339, 730, 82, 285 },	
	    { 482, 450, 231, 253, 668, 735, 338, 467, 675, 580, 782, 147, 436, 349, 704, 804, 878, 515, 230, 361, 511, 564, 160, 316, 900, 276, 793, 735, 104, 531, 277, 273, 139, 762, 548, 819, 632, 475, 374, 670, 346, 844, 774, 31, 852 },	
	    { 504, 436, 414, 457, 354, 469, 622, 410, 398, 657, 434, 928, 441, 454, 372, 820, 450, 846, 636, 222, 28, 218, 527, 714, 224, 302, 261, 594, 200, 347, 705, 150, 746, 346, 194, 167, 69, 377, 284, 161, 230, 685, 96, 552, 43, 695 },	
	    { 440, 457, 532, 695, 14, 557, 142, 744, 610, 308, 623, 905, 384, 277, 823, 616, 682, 525, 428, 122, 40, 469, 44, 531, 187, 119, 928, 116, 223, 267, 874, 659, 875, 355, 14, 502, 183, 870, 389, 631, 524, 887, 61, 224, 737, 635, 224 }, 
	    { 710, 354, 302, 450, 422, 765, 575, 498, 926, 178, 701, 162, 849, 92, 486, 888, 323, 199, 540, 836, 271, 649, 540, 373, 136, 189, 603, 524, 877, 126, 875, 565, 783, 920, 82, 444, 185, 869, 252, 626, 632, 414, 162, 338, 252, 896, 912, 669 },	
	    { 270, 439, 338, 918, 846, 726, 107, 241, 209, 732, 510, 514, 197, 112, 460, 562, 108, 294, 195, 871, 311, 858, 645, 551, 778, 692, 680, 606, 779, 9, 498, 802, 745, 845, 768, 120, 305, 908, 62, 791, 814, 567, 227, 827, 460, 789, 497, 329, 146 },	
	    { 923, 797, 576, 875, 156, 706, 63, 81, 257, 874, 411, 416, 778, 50, 205, 303, 188, 535, 909, 155, 637, 230, 534, 96, 575, 102, 264, 233, 919, 593, 865, 26, 579, 623, 766, 146, 10, 739, 246, 127, 71, 244, 211, 477, 920, 876, 427, 820, 718, 435 }
} ;

	// The row indicator patterns. 52 patterns, each with its number, 6 widths for the left and right
	// indicators and 6 widths for the middle indicator
   	int patterns[][]={ {1,2,2,1,3,1,1,1,1,2,2,3,1 },
				     {2,3,1,1,3,1,1,1,2,1,2,3,1 },
				     {3,3,1,2,2,1,1,1,2,2,1,3,1 },
				     {4,2,2,2,2,1,1,1,3,1,1,3,1 },
				     {5,2,1,3,2,1,1,1,3,1,2,2,1 },
				     {6,2,1,4,1,1,1,1,3,2,1,2,1 },
				     {7,2,2,3,1,1,1,1,4,1,1,2,1 },
				     {8,3,1,3,1,1,1,1,4,1,2,1,1 },
				     {9,3,2,2,1,1,1,1,4,2,1,1,1 },
				     {10,4,1,2,1,1,1,1,3,3,1,1,1 },
				     {11,4,2,1,1,1,1,1,3,2,2,1,1 },
				     {12,3,3,1,1,1,1,1,3,1,3,1,1 },
				     {13,2,4,1,1,1,1,1,2,2,3,1,1 },
				     {14,2,3,2,1,1,1,1,2,3,2,1,1 },
				     {15,2,3,1,2,1,1,1,2,4,1,1,1 },
				     {16,3,2,1,2,1,1,1,1,5,1,1,1 },
				     {17,4,1,1,2,1,1,1,1,4,2,1,1 },
				     {18,4,1,1,1,2,1,1,1,4,1,2,1 },
				     {19,4,1,1,1,1,2,1,2,3,1,2,1 },
				     {20,3,2,1,1,1,2,1,2,3,1,1,2 },
				     {21,3,1,2,1,1,2,1,2,2,2,1,2 },
				     {22,3,1,1,2,1,2,1,2,2,2,2,1 },
				     {23,3,1,1,2,2,1,1,2,1,3,2,1 },
				     {24,3,1,1,1,3,1,1,2,1,4,1,1 },
				     {25,3,1,1,1,2,2,1,1,2,4,1,1 },
				     {26,3,1,1,1,1,3,1,1,3,3,1,1 },
				     {27,2,2,1,1,1,3,1,1,3,2,2,1 },
				     {28,2,2,1,1,2,2,1,1,3,2,1,2 },
				     {29,2,2,1,1,3,1,1,1,3,1,2,2 },
				     {30,2,2,1,2,2,1,1,2,2,1,2,2 },
				     {31,2,2,2,1,2,1,1,3,1,1,2,2 },
				     {32,3,1,2,1,2,1,1,3,1,1,1,3 },
				     {33,3,2,1,1,2,1,1,2,2,1,1,3 },
				     {34,2,3,1,1,2,1,1,1,3,1,1,3 },
				     {35,2,3,1,1,1,2,1,1,2,2,1,3 },
				     {36,2,2,2,1,1,2,1,1,2,2,2,2 },
				     {37,2,1,3,1,1,2,1,1,2,3,1,2 },
				     {38,2,1,2,2,1,2,1,1,2,3,2,1 },
				     {39,2,1,2,2,2,1,1,1,1,4,2,1 },
				     {40,2,1,2,1,3,1,1,1,1,3,3,1 },
				     {41,2,1,2,1,2,2,1,1,1,3,2,2 },
				     {42,2,1,2,1,1,3,1,1,1,2,3,2 },
				     {43,2,1,1,2,1,3,1,1,1,2,2,3 },
				     {44,2,1,1,1,2,3,1,1,1,1,3,3 },
				     {45,2,1,1,1,3,2,1,1,1,1,2,4 },
				     {46,2,1,1,1,4,1,1,1,1,2,1,4 },
				     {47,2,1,1,2,3,1,1,1,2,1,1,4 },
				     {48,2,1,1,2,2,2,1,2,1,1,1,4 },
				     {49,2,1,1,3,1,2,1,2,1,1,2,3 },
				     {50,2,1,1,3,2,1,1,2,1,1,3,2 },
				     {51,2,1,1,4,1,1,1,1,2,1,3,2 },
				     {52,2,1,2,3,1,1,1,1,2,1,4,1 }
				};
				// Start pattern numbers to use to draw an specific format of CC. 
                // Each record holds the columns, the rows, and the first left, middle and right row indicator pattern
				int startingPatternNumbers[][]={ {1,14,8,0,8},  //size 1,1
					    {1,17,36,0,36},  //1,2 
					    {1,20,19,0,19},  //1,3
					    {1,11,1,0,9},    //1,4
					    {1,24,9,0,17},   //1,5,
					    {1,28,25,0,33}, //1,6
					    {2,8,1,0,1}, //2,1
					    {2,14,8,0,8}, //2,2
					    {2,17,36,0,36}, //2,3
					    {2,20,19,0,19}, //2,4
					    {2,11,1,0,9}, //2,5
					    {2,23,9,0,17},//2,6
					    {2,26,27,0,35}, //2,7
					    {3,6,1,1,1},    //3,1
					    {3,8,7,7,7},    //3,2
					    {3,10,15,15,15}, //3,3
					    {3,12,25,25,25}, //3,4
					    {3,15,37,37,37}, //3,5
					    {3,26,1,9,17},   //3,6
					    {3,32,21,29,37},   //3,7
					    {3,20,1,17,33},   //3,8
					    {3,38,15,31,47},   //3,9
					    {3,44,1,25,49},   //3,10
                        
						{4,6,1,1,1},    //4,1
					    {4,8,7,7,7},    //4,2
					    {4,10,15,15,15},//4,3
					    {4,12,25,25,25},//4,4
					    {4,15,37,37,37},//4,5 
					    {4,26,1,9,17},  //4,6
					    {4,32,21,29,37}, //4,7
					    {4,20,1,17,33}, //4,8
					    {4,38,15,31,47}, //4,9
					    {4,44,1,25,49},//4,10
                        
						{4,4,47,19,43},          //4,11
					};
				// Each record is the configuration to use to paint a CC depending on the number of rows and columns. 
				//Colums, rows, codewords, codewords for error correction
				int configurations[][]={ 	        {1,11,11,7,64,4,3,3,6,8,40,24},        //1,1,  
                                    {1,14,14,7,50,7,6,7,12,17,40,30},        //1,2
                                    {1,17,17,7,41,10,9,10,18,26,40,36},      //1,3
                                    {1,20,20,8,40,12,11,13,22,32,40,42},      //1,4
                                    {1,24,24,8,33,16,15,18,30,44,40,50},      //1,5                                       
	                                {1,28,28,8,29,20,19,22,38,55,40,58},    //1,6                                       
                                    {2,8,16,8,50,8,7,8,14,20,57,18},      //2,1
                                    {2,11,22,9,41,13,12,14,24,35,57,24},    //2,2
                                    {2,14,28,9,32,19,18,21,36,52,57,30},    //2,3
                                    {2,17,34,10,29,24,23,27,46,67,57,36},    //2,4
                                    {2,20,40,11,28,29,28,33,56,82,57,42},    //2,5
                                    {2,23,46,13,28,33,32,38,64,93,57,48},    //2,6
                                    {2,26,52,15,29,37,36,43,72,105,57,54},    //2,7
                                    {3,6,18,12,67,6,5,6,10,14,84,14},       //3,1
                                    {3,8,24,14,58,10,9,10,18,26,84,18},     //3,2
                                    {3,10,30,16,53,14,13,15,26,38,84,22},    //3,3
                                    {3,12,36,18,50,18,17,20,34,49,84,26},    //3,4
                                    {3,15,45,21,47,24,23,27,46,67,84,32},    //3,5
                                    {3,20,60,26,43,34,33,39,66,96,84,42},    //3,6
                                    {3,26,78,32,41,46,45,54,90,132,84,54},    //3,7
                                    {3,32,96,38,40,58,57,68,114,167,84,66},   //3,8
                                    {3,38,114,44,39,70,69,82,138,202,84,78},  //3,9
                                    {3,44,132,50,38,82,81,97,162,237,84,90},  //3,10
                                    
                                    {4,4,16,8,50,8,7,8,14,20,101,10},       //4,1
                                    {4,6,24,12,50,12,11,13,22,32,101,14},     //4,2
                                    {4,8,32,14,44,18,17,20,34,49,101,18},    //4,3
                                    {4,10,40,16,40,24,23,27,46,67,101,22},     //4,4
                                    {4,12,48,18,38,30,29,34,58,85,101,26},    //4,5
                                    {4,15,60,21,35,39,38,45,76,111,101,32},    //4,6
                                    {4,20,80,26,33,54,53,63,106,155,101,42},   //4,7
                                    {4,26,104,32,31,72,71,85,142,208,101,54},    //4,8
                                    {4,32,128,38,30,90,89,106,178,261,101,66},    //4,9
                                    {4,38,152,44,29,108,107,128,214,313,101,78},    //4,10
                                    {4,44,176,50,28,126,125,150,250,366,101,90},    //4,11
                                    
                                };
	
	/**
	 * Returns the painted map, or null when PDF417_compact_binary gives null. It overwrites
	 * PDFRows, currentX, currentY, selectedConfiguration and the table references on every call.
	 * Each painted row is a left indicator, PDFColumns data codewords with a middle indicator for
	 * 3 or 4 columns, a right indicator and one black module.
	 */
	public int[][] paintPDF417()
	{
		int width=0;
		
		// Set the variables and w depending on the CC number of columns
		if ( PDFColumns==2 ){
			eccCw=CC_B.eccCw2;dataCw=CC_B.dataCw2; CCSizes=RSSUtil.CC2Sizes; dataBytes=CC_B.dataBytes2; cwConfigurations=CC_B.configurations2;
			// Every indicator pattern's six widths sum to 10 modules and a PDF417 codeword spans
			// 17, so 2 columns give 10 + 2×17 + 10 + 1 = 55, while 3 and 4 columns add a 10-module
			// middle indicator: 10+51+10+10+1 = 82 and 10+68+10+10+1 = 99.
			width=55;
		}
		if ( PDFColumns==3 )
		{
			eccCw=CC_B.eccCw3; dataCw=CC_B.dataCw3; CCSizes=RSSUtil.CC3Sizes; 	dataBytes=CC_B.dataBytes3; cwConfigurations=CC_B.configurations3;
			width=82;
		}
		if ( PDFColumns==4 ){
			eccCw=CC_B.eccCw4; dataCw=CC_B.dataCw4; CCSizes=RSSUtil.CC4Sizes; 	dataBytes=CC_B.dataBytes4; cwConfigurations=CC_B.configurations4;
			width=99;
		}
		
		// Painting starts at the top-left corner of a fresh map on each call.
		currentY=0;
		currentX=0;
		
		byte uncompressed[]=null;
		RSSUtil r=new RSSUtil();

		// The buffer is freshly zeroed, so any position that pack does not write reads as 0 when
		// it is copied below.
		uncompressed=new byte[MAX_BYTES];
		
		// The packer is given the size table for this column count before pack runs; its return
		// value drives the size selection below.
		r.CCSizes=CCSizes;
		int numBytes=r.pack(code,uncompressed,0);

		// Turn the packed size into an index of the size tables
		
		if ( PDFColumns==2 ){
			// Subtracting MAX_CCA2_SIZE + 1 makes a packed result of MAX_CCA2_SIZE + 1 select
			// index 0 (FORMAT_2X17) and MAX_CCA2_SIZE + 4 select index 3 (FORMAT_2X26); other
			// results fall outside the four 2-column tables.
			numBytes=numBytes-RSSUtil.MAX_CCA2_SIZE-1;
		}
		if ( PDFColumns==3 ){
			numBytes=numBytes-RSSUtil.MAX_CCA3_SIZE-1;
		}
		if ( PDFColumns==4 ){
			numBytes=numBytes-RSSUtil.MAX_CCA4_SIZE-1;
		}

		// Find out the configuration to use to draw the CC, that is the number of data codewords, the number of data bytes and the erroe correction codeword,
		// the number of rows and columns 
		selectedConfiguration=cwConfigurations[numBytes];
			
		 // The array takes the full byte capacity of the chosen size rather than the packed
		 // length, so the codeword layout is decided by the size alone.
		 int data[]=new int[dataBytes[numBytes]];

		 for (int i=0;i<data.length;i++){
			 // The values copied are signed Java bytes; PDF417_compact_binary maps negative values
			 // into 0..255.
			 data[i]=uncompressed[i];
		 }
		// Encode the bytes
		data=PDF417_compact_binary(data);
		
		// Here the data is the array of decimal numbers to be represented as XXX55 XXX55..
		if ( data==null )
		    return null; 

		// Rows × PDFColumns equals CONF_CODEWORDS for every configurations row (e.g. 2 × 17 = 34),
		// so the painting loop consumes each data and error correction codeword exactly once.
		PDFRows=configurations[selectedConfiguration][CONF_ROWS];;
		
		// Depending on the number of columns, the number of rows, the black and white bit patterns may vary

		// Position of the next codeword to paint
		int codeword=0;

		// Zero means no pattern; middlePattern stays 0 for 1- and 2-column sizes and is read only
		// when there are 3 or 4 columns.
		int leftPattern=0;
		int middlePattern=0;
		int rightPattern=0;
		
		// Columns, rows, first left, middle and right row indicator pattern
		for ( int i=0;i<startingPatternNumbers.length;i++ )
		{
			// startingPatternNumbers rows are {columns, rows, left, middle, right}; e.g. 2 columns
			// and 17 rows give left 36, middle 0 and right 36. The loop does not break, so if
			// several rows matched the last one would win.
			if ( startingPatternNumbers[i][0] == PDFColumns && startingPatternNumbers[i][1] == PDFRows)
			{
				leftPattern=startingPatternNumbers[i][2];
				middlePattern=startingPatternNumbers[i][3];
				rightPattern=startingPatternNumbers[i][4];
			}
		}
	
		int tableRows=3;
		
        // The map has width modules across and one line per symbol row, and each loop pass paints
        // one line.
        int map[][]=BarCode.createBarMap ( width, PDFRows,BarCode.EMPTY) ;
        int rowHeight[]= new int[PDFRows];
        
        // Paint each row, that is each XXX55..XXX555
		for ( int k=0;k<PDFRows;k++)
        {
            //Outer guard
			currentX=0;
            int lastCharacter=PDFColumns-1;
            int rowPassed = k % tableRows;
            int rowPassed2 = k / tableRows;
        	int rows = ( PDFRows - 1 ) / tableRows; 
        	String text="";
        	for ( int j=0;j<6;j++){
        		// Each patterns row holds the pattern number, six widths for the left and right
        		// indicators, then six for the middle one; the digits are joined and painted with
        		// alternating black and white starting on black.
        		text=text+patterns[leftPattern-1][1+j];
        	}
       		currentX+=paintCharWithHeight ( map,"bwbwbw",text, currentX,currentY);
        	
       		for (int y=1;y<=PDFColumns;y++){
        		// The middle indicator goes before the second data column when there are 3 columns
        		// and before the third when there are 4, giving L D M D D R and L D D M D D R.
        		if ( ( PDFColumns == 3 && y == 2 ) || (PDFColumns == 4 && y == 3 ))
        		{
        			text="";
        			for ( int j=0;j<6;j++){
        				text=text+patterns[middlePattern-1][7+j];
        			}
        			currentX+=paintCharWithHeight ( map,"bwbwbw",text, currentX,currentY);
        		}
        		
        		// Find the codeword cluster to encode, it follows the left row indicator pattern
        		int cluster=((leftPattern-1)%3)*3;

        		// Codewords are taken in row-major order, so row k, column y reads data[k ×
        		// PDFColumns + y - 1].
        		currentX+=paintCharWithHeight ( map,"bwbwbwbw", toXSecuence(PDF417_BITS[cluster/3][data[codeword++]]), currentX,currentY);
        	}  		
        	
        	text="";
        	for ( int j=0;j<6;j++){
        		// The right indicator reuses the same six widths as the left one, from its own
        		// pattern number.
        		text=text+patterns[rightPattern-1][1+j];
        	}
       		currentX+=paintCharWithHeight ( map,"bwbwbw",text, currentX,currentY);

       		// the final bit is black
       		currentX+=paintCharWithHeight ( map,"b","1", currentX,currentY);
       		
        	currentY++;
        	
        	// Every pattern number advances by one per row and wraps from 52 to 1; e.g. a
        	// 2-column, 17-row symbol starting at 36 paints 52 on its last row.
        	leftPattern++;
        	if ( leftPattern==53 ) 
        		leftPattern=1;
            middlePattern++;
            if ( middlePattern==53 ) 
            	middlePattern=1;    					
            rightPattern++;
            if ( rightPattern==53 ) 
            	rightPattern=1;
        }
        
        return map;
	}
	
	
	/**
	 * Returns CONF_CODEWORDS codewords: 920, a byte compaction latch, the compacted bytes, 900
	 * padding up to the data capacity and then CONF_EC Reed-Solomon codewords, or null when no
	 * configuration has been selected. Tracing 26 bytes with 24 data codewords: four 6-byte groups
	 * fill positions 2 to 21, the last 2 bytes take 22 and 23, and genEC writes 10 more for 34 in
	 * all.
	 */
	protected int[] PDF417_compact_binary(int[] bytes){
		
		int start=0;
		
	    int l=2+((bytes.length-start)/6)*5+((bytes.length-start)%6);
	    if ( selectedConfiguration==-1)
	    	return null;
	    // The counts come from the configurations row chosen in paintPDF417, so that method must
	    // run first.
	    int ec=configurations[selectedConfiguration][CONF_EC];;
	    int totalCodewords=configurations[selectedConfiguration][CONF_CODEWORDS];;
	    int dataCodewords=totalCodewords-ec;;
	    int numPerColumns = PDFColumns;
	        
	    // The first totalCodewords-ec slots hold data and the rest hold error correction.
	    int codewords[]=new int[totalCodewords];

	    int i=start;
	    int pos=2;

	    // 920 followed by the byte compaction latch
	    codewords[0]=920;
	    // 901 is replaced by 924 after each full group and reset to 901 if single-byte codewords
	    // follow, so 924 remains only when every written byte went through a 6-byte group, as
	    // PDF417 byte compaction uses these two latches.
	    codewords[1]=901;
	    
	    // A group is encoded only while at least 6 bytes remain and its 5 codewords fit in the
	    // data capacity.
	    while ( i+5<bytes.length && dataCodewords>=pos+5){
	  		// Group of 6 bytes to encode in 5 codewords

	  	  	BigInteger a=new BigInteger("0");
	    	// Builds the six bytes into one big-endian base-256 number.
	    	for (int kay=0;kay<6;kay++){
	    	 a=a.multiply(new BigInteger("256"));
	    	
	    	 
			 int val=bytes[i++];
			 // Java bytes are signed, so -1 becomes 255 here.
			 if ( val<0)
				 val=256+val;
					
			 a=a.add(new BigInteger(""+val));
	    	}
	    	
	    	// Writes five base-900 digits, least significant at pos+4 first; 256^6 ≈ 2.8 × 10^14
	    	// is below 900^5 ≈ 5.9 × 10^14, so five digits always hold a group.
	    	for (int kay1=0;kay1<5;kay1++)
	    	{
	    		codewords[pos+4-kay1]=a.mod(new BigInteger("900")).intValue();
	    		a=a.divide(new BigInteger("900"));
	    	}
	    	pos+=5;
	    	
	    	// Byte compaction ISO 8859-1 format (Latch to byte compaction mode 924
	    	   	codewords[1]=924;

	    }
	    
	    //Remaining bytes or 6 data characters packet not euivalent in 5 code words bytes remining
	   	
	    if ( i<bytes.length && pos<dataCodewords){
	    	//Byte compaction ISO 8859-1 format
	    	codewords[1]=901;

	    	// Each leftover byte becomes one codeword in 0..255; the loop also stops once the data
	    	// region is full.
	    	while ( i<bytes.length && pos<dataCodewords){
    			codewords[pos++]=bytes[i++];
    			if ( codewords[pos-1]<0)
    				codewords[pos-1]=256+codewords[pos-1];
	    	}
	    }

	    // Padding, codeword 900
	   	while ( pos<totalCodewords-ec){
	   		// Padding with 900 fills the data region up to totalCodewords-ec, so the ECC always
	   		// starts at the same index.
	   		codewords[pos++]=900;
	   	}

	   	// Here pos equals totalCodewords-ec, so the ec codewords fill the array exactly.
	   	genEC(codewords,pos,ec);
	  	
	    // Data and error correction codewords now fill the array, and paintPDF417 reads them all.
	    return codewords;
	}

	
	//Generate the Reed Solomon error correction codewords 
	protected void genEC(int data[],int dataTo,int ec){
		
		// coeficients is a shift register of ec values modulo 929 that divides the data codewords
		// by the generator row of coef; that row is found by matching its length to ec, taking the
		// first match.
		int coeficients[]=new int[ec];
		int t1=0,prevBk=0,k=0;
		int pos=0;

		for ( int i=0;i<coef.length;i++){
			if ( ec==coef[i].length){
				pos=i;
				break;
			}
		}
		
		//Zero all coeficients
		for (int i=0;i<ec;i++){
			coeficients[i]=0;
		}
	
		//Number of data characters
		for (int i=0;i<dataTo;i++){
			 // Find the sum of all the data cewirds datavalue+bk-1 module 929
			t1=(data[i]+coeficients[ec-1])%929;
				
			// Each register takes its lower neighbour plus the negation of t1 × coefficient modulo
			// 929; the product is at most 928 × 928 = 861184 and fits an int, and prevBk lies in
			// 1..929, so the final % 929 folds 929 back to 0.
			for (int j=ec-1;j>=1;j--){
				// do multiplication
			 // Find each interediate ec codeword
			  prevBk=929-(((t1)*coef[pos][j])%929);
			  coeficients[j]=(coeficients[j-1]+prevBk)%929;
			}
			
			// The lowest register has no neighbour below it, and the outer % 929 turns a product
			// that is a multiple of 929 into 0 rather than 929.
			coeficients[0]=(929-((t1)*coef[pos][0])%929)%929;
		}
		
		// Sum of the last ec intermediate codewords with 0 modulo 929
		for (int i=ec-1;i>=0;i--){
			// Negates each register modulo 929; zero is left alone because 929 - 0 would fall
			// outside the codeword range.
			if ( coeficients[i]!=0){
				coeficients[i]=929-coeficients[i];
			}
		}

		// Copy the the coeficien (ec ) values from the las ta to the first
		// becaus ewrite them in backgwardf corm, form ec..3,2,1
		for (int i=0;i<ec;i++){
			// The highest register goes first at dataTo, so the tail reads coeficients[ec-1] down
			// to coeficients[0].
			data[dataTo+i]=coeficients[ec-(i+1)];
    	}
	}
	
	/**
	 * Returns the index of the first row whose first string equals t by compareTo, or -1 when none
	 * does; a null t throws NullPointerException from compareTo.
	 */
	protected int  findChar ( String table[][],String t){
		for (int i=0;i<table.length;i++){
			if ( t.compareTo(table[i][0])==0 )
				return i;
		}
		return -1;
	}
	
}
