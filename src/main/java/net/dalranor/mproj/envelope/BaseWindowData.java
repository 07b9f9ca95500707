package net.dalranor.mproj.envelope;

import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.envelope.den.NOcclusionEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.utils.DMath;

/**
 * Shading, solar and U factors of the windows (REH, Despacho 15793-K/2013): the window versions
 * of the surrounding factors of SurroundingKernel and the angle tables both use.
 * Tables: one row per orientation (N, NE/NW, E/W, SE/SW, S), one column per angle, linear
 * interpolation between columns; horizontal glazing is not shaded by these elements.
 */
public class BaseWindowData {

	// Fh, horizon, winter: angles 0, 10, 20, 30, 40, 45
	private static final double[] FH_ANGLES = {0, 10, 20, 30, 40, 45};
	/**
	 * Rows follow row(): N, NE/NW, E/W, SE/SW, S. Every row needs one value per entry of
	 * FH_ANGLES.
	 */
	private static final double[][] FH_PC = {
		{1.00, 0.99, 0.95, 0.82, 0.74, 0.66},
		{1.00, 0.96, 0.82, 0.58, 0.48, 0.40},
		{1.00, 0.94, 0.75, 0.52, 0.40, 0.33},
		{1.00, 0.96, 0.81, 0.58, 0.45, 0.40},
		{1.00, 0.97, 0.84, 0.65, 0.50, 0.47}};
	private static final double[][] FH_RA = {
		{1.00, 0.99, 0.96, 0.86, 0.80, 0.73},
		{1.00, 0.97, 0.85, 0.64, 0.54, 0.46},
		{1.00, 0.95, 0.79, 0.57, 0.46, 0.38},
		{1.00, 0.97, 0.86, 0.66, 0.52, 0.47},
		{1.00, 0.98, 0.89, 0.73, 0.58, 0.54}};

	// Fo (overhangs) and Ff (side fins, each side): angles 0, 30, 45, 60
	private static final double[] FOF_ANGLES = {0, 30, 45, 60};
	/**
	 * These tables and the two FF tables are indexed by FOF_ANGLES, four columns per row.
	 */
	private static final double[][] FO_WIN_PC = {
		{1.00, 0.91, 0.80, 0.66},
		{1.00, 0.90, 0.78, 0.62},
		{1.00, 0.89, 0.76, 0.58},
		{1.00, 0.89, 0.75, 0.54},
		{1.00, 0.90, 0.74, 0.50}};
	private static final double[][] FO_WIN_RA = {
		{1.00, 0.91, 0.80, 0.66},
		{1.00, 0.89, 0.77, 0.60},
		{1.00, 0.88, 0.74, 0.56},
		{1.00, 0.87, 0.72, 0.50},
		{1.00, 0.87, 0.70, 0.45}};
	private static final double[][] FO_SUM_PC = {
		{1.00, 0.91, 0.83, 0.73},
		{1.00, 0.87, 0.76, 0.64},
		{1.00, 0.84, 0.70, 0.56},
		{1.00, 0.78, 0.61, 0.45},
		{1.00, 0.71, 0.51, 0.36}};
	private static final double[][] FO_SUM_RA = {
		{1.00, 0.91, 0.83, 0.73},
		{1.00, 0.86, 0.74, 0.62},
		{1.00, 0.83, 0.68, 0.54},
		{1.00, 0.75, 0.57, 0.41},
		{1.00, 0.66, 0.45, 0.31}};
	/**
	 * The N row is 1 at every angle, so fins never lower a north window's winter factor.
	 */
	private static final double[][] FF_WIN = {
		{1.00, 1.00, 1.00, 1.00},
		{1.00, 0.96, 0.93, 0.89},
		{1.00, 0.96, 0.92, 0.87},
		{1.00, 0.97, 0.92, 0.86},
		{1.00, 0.97, 0.92, 0.85}};
	private static final double[][] FF_SUM = {
		{1.00, 0.96, 0.93, 0.89},
		{1.00, 0.94, 0.90, 0.85},
		{1.00, 0.96, 0.93, 0.89},
		{1.00, 0.94, 0.89, 0.83},
		{1.00, 0.95, 0.91, 0.86}};

	// row of the tables for an orientation, -1 for horizontal or unknown (factor 1)
	private static int row(OrientationEn aOr) {
		// A null orientation gives the neutral factor 1 in every table.
		if (aOr == null) return -1;
		switch (aOr) {
		case N: return 0;
		case NE: case NW: return 1;
		case E: case W: return 2;
		case SE: case SW: return 3;
		case S: case VER: return 4;
		// HOR, like any orientation not listed, has no row and gets factor 1.
		default: return -1;
		}
	}

	/**
	 * Angles below the first column take the first value, and angles above the last take the last.
	 * For example, FH_PC for N at 25° lies between 0.95 (20°) and 0.82 (30°): t = 0.5, which gives
	 * 0.885.
	 */
	private static double lookup(double[][] aTable, double[] aAngles, OrientationEn aOr, double aAngle) {
		int r = row(aOr);
		if (r < 0) return 1.0;
		double[] vals = aTable[r];
		if (aAngle <= aAngles[0]) return vals[0];
		for (int i = 1; i < aAngles.length; i++) {
			if (aAngle <= aAngles[i]) {
				// The angle arrays must strictly increase, or this division is by zero.
				double t = (aAngle - aAngles[i - 1]) / (aAngles[i] - aAngles[i - 1]);
				return vals[i - 1] + t * (vals[i] - vals[i - 1]);
			}
		}
		return vals[vals.length - 1];
	}

	public static double getWinterAnglesFh(OrientationEn aOr, RegionsEn aRegion, double aAlpha) {
		// Any region other than PC uses the RA table, null included.
		return lookup(aRegion == RegionsEn.PC ? FH_PC : FH_RA, FH_ANGLES, aOr, aAlpha);
	}

	public static double getWinterAnglesFo(OrientationEn aOr, RegionsEn aRegion, double aAlpha) {
		return lookup(aRegion == RegionsEn.PC ? FO_WIN_PC : FO_WIN_RA, FOF_ANGLES, aOr, aAlpha);
	}

	// fins on both sides: product of the left and right factors
	public static double getWinterAnglesFf(OrientationEn aOr, double aBetaE, double aBetaD) {
		// For example, E with fins at 30° and 45° gives 0.96 × 0.92 = 0.8832.
		return lookup(FF_WIN, FOF_ANGLES, aOr, aBetaE) * lookup(FF_WIN, FOF_ANGLES, aOr, aBetaD);
	}

	public static double getAnglesSummerFo(OrientationEn aOr, RegionsEn aRegion, double aAlpha) {
		return lookup(aRegion == RegionsEn.PC ? FO_SUM_PC : FO_SUM_RA, FOF_ANGLES, aOr, aAlpha);
	}

	public static double getAnglesSummerFf(OrientationEn aOr, double aBetaE, double aBetaD) {
		return lookup(FF_SUM, FOF_ANGLES, aOr, aBetaE) * lookup(FF_SUM, FOF_ANGLES, aOr, aBetaD);
	}

	/** Winter orientation factor Xj. */
	public static double getXj(OrientationEn aOr) {
		// Unlike row(), a null orientation throws NullPointerException here, because switch
		// dereferences the enum.
		switch (aOr) {
		case N: return 0.27;
		case NE: case NW: return 0.33;
		case E: case W: return 0.56;
		case SE: case SW: return 0.84;
		case S: case VER: return 1.0;
		case HOR: return 0.89;
		// An orientation that is not listed gets 0, which removes its solar gain.
		default: return 0;
		}
	}

	/**
	 * Angle (degrees) of the window's own reveal, seen from the middle of the glazing:
	 * atan(depth / (size/2)). A window given by its area only (size 0) has none.
	 */
	public static double getBoundaryAngle(double aSize, double aDepth) {
		// For example, size 1.2 and depth 0.3 give atan(0.3/0.6) = 26.565°, rounded to 26.57.
		if (aSize <= 0 || aDepth <= 0) return 0;
		return DMath.roundf(Math.toDegrees(Math.atan(aDepth / (aSize / 2))), 2);
	}

	static double getWinterFh(Window aWin, boolean aIsResult) {
		// A null window gives 0, whereas a window with no table row gives 1 from lookup.
		if (aWin == null) return 0.0;
		RegionsEn region = aWin.getProject().getRegion();
		double value = getWinterAnglesFh(aWin.getOrientation(true), region, aWin.getWinterAlphaH());
		return DMath.roundResult(value, aIsResult);
	}

	static double getWinterFo(Window aWin, boolean aIsResult) {
		if (aWin == null) return 0.0;
		RegionsEn region = aWin.getProject().getRegion();
		double value = getWinterAnglesFo(aWin.getOrientation(true), region, aWin.getWinterAlpha0());
		return DMath.roundResult(value, aIsResult);
	}

	static double getWinterFf(Window aWin, boolean aIsResult) {
		if (aWin == null) return 0.0;
		double value = getWinterAnglesFf(aWin.getOrientation(true), aWin.getWinterBetaE(), aWin.getWinterBetaD());
		return DMath.roundResult(value, aIsResult);
	}

	static double getSummerFo(Window aWin, boolean aIsResult) {
		if (aWin == null) return 0.0;
		RegionsEn region = aWin.getProject().getRegion();
		double value = getAnglesSummerFo(aWin.getOrientation(true), region, aWin.getSummerAlpha0());
		return DMath.roundResult(value, aIsResult);
	}

	static double getSummerFf(Window aWin, boolean aIsResult) {
		if (aWin == null) return 0.0;
		double value = getAnglesSummerFf(aWin.getOrientation(true), aWin.getSummerBetaE(), aWin.getSummerBetaD());
		return DMath.roundResult(value, aIsResult);
	}

	// Fs = Fo.Ff(.Fh), or the fixed factors of simplified shadings in existing buildings
	static double getWinterFs(Window aWin, boolean aIsResult) {
		return WindowData.getFsi(aWin, aIsResult);
	}

	static double getSummerFs(Window aWin, boolean aIsResult) {
		return WindowData.getFsv(aWin, aIsResult);
	}

	/** Winter glazing correction factor Fw,i. */
	static double getWinterFw() {
		return 0.9;
	}

	static double getSummerFw(Window aWin) {
		return WindowData.getFwv(aWin);
	}

	// winter solar factor gi
	static double getWinterGn(Window aWin, boolean aIsResult) {
		return WindowData.getGi(aWin, aIsResult);
	}

	// summer solar factor gv
	static double getSummerGn(Window aWin, boolean aIsResult) {
		return WindowData.getGv(aWin, aIsResult);
	}

	// solar factor with the mobile devices active 70% of the time
	static double getSummerGn70(Window aWin, boolean aIsResult) {
		// There is no null check here, so the window must not be null. For example, gT 0.6 and gTp
		// 0.2 give 0.42 + 0.06 = 0.48.
		double g = 0.7 * aWin.getGt() + 0.3 * aWin.getGtp();
		return DMath.roundResult(g, aIsResult);
	}

	static double getWindowUwValue(Window aWin, boolean aIsResult) {
		WindowSolution sol = aWin.getSolution();
		if (sol == null) return 0.0;
		double uw;
		// The window's own Uw takes priority, then the ISO 10077 calculation, and only then the
		// table value with no occlusion.
		if (sol.mUserDefinedUw) uw = aWin.mUserDefinedUw;
		else if (sol.isCalculationByIso10077())
			uw = WindowData.getIsoUwValue(sol, aWin.getWidth(), aWin.getHeight(), aWin.getSingleArea(false), aWin.getGlassNumber(1));
		else uw = sol.getUValue(aWin.getOpening(), NOcclusionEn.NONE);
		return DMath.roundResult(uw, aIsResult);
	}

	/**
	 * Day-night U: EN ISO 10077 from Uw and the night device's added resistance for user-defined
	 * or ISO solutions, and for table solutions when the ISO default applies (models from July
	 * 2021); else the table value for the night device.
	 */
	static double getWindowUwdnValue(Window aWin, boolean aIsResult) {
		WindowSolution sol = aWin.getSolution();
		if (sol == null) return 0.0;
		Project project = aWin.getProject();
		// ISO applies to table solutions only when a default flag is set and the unit's method is
		// eJUL_2021 or later. The method is read only when a flag is set.
		boolean iso = sol.mUserDefinedUw || sol.isCalculationByIso10077()
				|| ((project.m_defaultUwdnByISO10077 || sol.defaultCalculationByIso10077)
					&& AddonsKernel.getCalculationMethod(aWin.getUnit()).toValue() >= CalculationModelEn.eJUL_2021.toValue());
		double uwdn;
		if (iso) {
			// Devices do not add up: only the largest added resistance among the window's
			// night-occluding shadings counts, and it is 0 when there is none.
			double dr = 0.0;
			for (Window.ShadingEl sel : aWin.getShadingLst()) {
				if (sel.mNocclusion != null && sel.mNocclusion != NOcclusionISO10077En.NONE)
					dr = Math.max(dr, sel.mShading.getISO10077DRValue(sel.mNocclusion));
			}
			// Uw is taken unrounded so that the result is rounded only once, at the end.
			uwdn = WindowData.getIsoUwdnValue(getWindowUwValue(aWin, false), dr);
		} else {
			// The table path uses the window's own nOcclusion and ignores the shadings listed per
			// window.
			uwdn = sol.getUValue(aWin.getOpening(), NOcclusionISO10077En.toITE50Type(aWin.getnOcclusion()));
		}
		return DMath.roundResult(uwdn, aIsResult);
	}
}
