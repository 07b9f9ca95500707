package net.dalranor.mcore;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Fixed settings of the program: table colours and the switches of optional calculation paths.
 */
public class Config {
	/** System colour ids (Display.getSystemColor) of editable and read-only table cells. */
	public static int editableColor = SWT.COLOR_BLACK;
	/**
	 * The Color objects Display.getSystemColor returns for these ids belong to the display;
	 * callers must not dispose them.
	 */
	public static int nonEditableColor = SWT.COLOR_DARK_GRAY;
	/** Text colours of the rows taken as the summer or the winter selection. */
	public static Color summerColor = new Color(204, 102, 0);
	/**
	 * These are shared by every table for the whole run, so no user may dispose them.
	 */
	public static Color winterColor = new Color(0, 0, 192);

	/** Lighting gains are reduced by each space's heat load reduction. */
	public static boolean CONSIDER_HEAT_LOAD_REDUCTION = true;
	/** Buildings split in bodies ("name#n" fractions) are not offered. */
	public static boolean ALLOW_MULTIPLE_BODIES = false;
	/** Hourly lighting values come from the per-unit cached arrays. */
	public static boolean USE_FAST_ILUM_ARRAYS = true;
	/** RECS solar factors stay the regulation gt and gtp (no simulation blend). */
	public static boolean USE_GSIMULACAO = false;
	/** RECS hourly ventilation flows never drop below the minimum. */
	public static boolean mRecsVentilationCanBeNull = false;
	/** Key sent to the elevation service; none is configured. */
	public static String GOOGLE_ELEVATION_API_KEY = "";
}
