/*
 * Names standard page sizes as width-by-height Dimensions in points, grouped as the ISO A and B
 * series, US paper sizes and ARCH sizes. In the A, ISO B and ARCH groups a size's height is the
 * width of the next larger one, so each step roughly halves the sheet.
 */
package org.wellarel.pd4ml;

import java.awt.Dimension;

/**
 * Page sizes in points (1/72 inch). PD4ML extends this class, so the sizes can be used as
 * PD4ML.A4 etc.; Pd4Cmd and PD4Browser also look them up by field name.
 */
public class PD4Constants {

	public static final Dimension A0 = new Dimension(2384, 3370);
	public static final Dimension A1 = new Dimension(1684, 2384);
	public static final Dimension A2 = new Dimension(1191, 1684);
	public static final Dimension A3 = new Dimension(842, 1191);
	/**
	 * A4 at 595 x 842 points is about 210 x 297 mm, since 595 / 72 * 25.4 ≈ 209.9.
	 */
	public static final Dimension A4 = new Dimension(595, 842);
	public static final Dimension A5 = new Dimension(420, 595);
	public static final Dimension A6 = new Dimension(297, 420);
	public static final Dimension A7 = new Dimension(210, 297);
	public static final Dimension A8 = new Dimension(148, 210);
	public static final Dimension A9 = new Dimension(105, 148);
	public static final Dimension A10 = new Dimension(74, 105);

	/**
	 * Same halving chain as the A series: ISOB1's height 2835 is ISOB0's width.
	 */
	public static final Dimension ISOB0 = new Dimension(2835, 4008);
	public static final Dimension ISOB1 = new Dimension(2004, 2835);
	public static final Dimension ISOB2 = new Dimension(1417, 2004);
	public static final Dimension ISOB3 = new Dimension(1001, 1417);
	public static final Dimension ISOB4 = new Dimension(709, 1001);
	public static final Dimension ISOB5 = new Dimension(499, 709);

	public static final Dimension LETTER = new Dimension(612, 792);
	public static final Dimension LEGAL = new Dimension(612, 1008);
	public static final Dimension TABLOID = new Dimension(792, 1224);
	/**
	 * LEDGER is TABLOID with the sides swapped, the only landscape size here.
	 */
	public static final Dimension LEDGER = new Dimension(1224, 792);
	public static final Dimension NOTE = new Dimension(540, 720);
	public static final Dimension HALFLETTER = new Dimension(396, 612);

	public static final Dimension ArchA = new Dimension(648, 864);
	public static final Dimension ArchB = new Dimension(864, 1296);
	public static final Dimension ArchC = new Dimension(1296, 1728);
	public static final Dimension ArchD = new Dimension(1728, 2592);
	/**
	 * ArchE1 is outside the chain: ArchD's height 2592 leads to ArchE, not to it.
	 */
	public static final Dimension ArchE = new Dimension(2592, 3456);
	public static final Dimension ArchE1 = new Dimension(2160, 3024);
}
