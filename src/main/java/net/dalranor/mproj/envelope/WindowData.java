/*
 * Static helpers for window calculations in a building envelope model: glazing solar factors with
 * a stack of shading devices, winter and summer shading factors, combined thermal transmittance
 * values, and U-value tables interpolated by air-layer thickness. getGt walks a window's shading
 * list and caps its result with getGtp in audit units. getGtp and getGi fall back to getGt
 * restricted to permanent shadings whenever at least one permanent shading exists. getFsi and
 * getFsv read the active project from Globals.coreWorker and switch to fixed table values for
 * simplified shadings in existing buildings. The rest builds WindowConfig snapshots, checks and
 * resets north-quadrant shadings across a project, and assembles shading description text.
 */
package net.dalranor.mproj.envelope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.ProtectionPositionEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.DMath;


public class WindowData
{
	/**
	 * Pairs a window with its description text and shading protection description;
	 * getWindowDescriptionItemForWindow looks entries up by window identity.
	 */
	public static class WindowDescriptions
	{
		public Window mWindow;
		public String mDescription;
		public String mProtectionDescription;
		
		public WindowDescriptions()
		{
			mWindow = null;
			mDescription = "";
			mProtectionDescription = "";
		}
	}
	

	/**
	 * Snapshot of the window-related inputs that toWindowConfig copies from a Window; the
	 * constructor defaults are what a caller sees when no window has been applied yet.
	 */
	public static class WindowConfig
	{
		public double m_aenvOapav;
		public InertiaEn mSpaceInertia;
		public OrientationEn m_calculationOrientation;
		public boolean m_isInNorthQuadrant;
		public boolean m_isWithNotHeatedSpace;
		public boolean m_notHeatedSpaceHasExternalWindow;
		public boolean m_isChanged;
		
		public WindowConfig()
		{
			m_aenvOapav = 0.0;
			this.mSpaceInertia = InertiaEn.MEAN;
			this.m_calculationOrientation = OrientationEn.N;
			this.m_isInNorthQuadrant = false;
			this.m_isWithNotHeatedSpace = false;
			this.m_notHeatedSpaceHasExternalWindow = false;
			// Defaults to true, so a config that never went through toWindowConfig counts as
			// changed.
			this.m_isChanged = true;
		}
	}
	
	/**
	 * Overwrites every field of _target except mSpaceInertia, which keeps its earlier value when
	 * the unit has no area element with the window's room name.
	 */
	public static void toWindowConfig(Window _window, WindowConfig _target)
	{
		String room = _window.getAreaElementName();
		Unit unit = _window.getUnit();
		_target.m_aenvOapav = unit.getAenvOverApav(room, _window);
		AreaElement area_ele = unit.getAreaElementByName(room);
		if (area_ele != null)
		{
			_target.mSpaceInertia = area_ele.mDefinedSpaceInertia;
		}
		_target.m_calculationOrientation = _window.getOrientation(true);
		_target.m_isInNorthQuadrant = _window.isNorthQuadrant();
		_target.m_isChanged = _window.isWindowChanged();
		
		// A non-heated space marks the config as adjoining one, and records whether that space has
		// its own window; without a space both flags are cleared so a reused target carries no
		// stale values.
		NHPlace space = _window.getNotHeatedPlace();
		if (space != null)
		{
			_target.m_isWithNotHeatedSpace = true;
			if (space.getWindow() == null)
			{
				_target.m_notHeatedSpaceHasExternalWindow = false;
			}
			else
			{
				_target.m_notHeatedSpaceHasExternalWindow = true;
			}
		}
		else
		{
			_target.m_isWithNotHeatedSpace = false;
			_target.m_notHeatedSpaceHasExternalWindow = false;
		}	
	}
	

	public static WindowConfig getWindowConfig(Window _window)
	{
		WindowConfig _target = new WindowConfig();
		toWindowConfig(_window, _target);
		return _target;
	}
	
	
	/**
	 * Returns 0 unless at least one shading is mobile; otherwise the factor depends only on
	 * orientation, e.g. SE or SW gives 0.7 and HOR gives 0.9.
	 */
	static double getFmv(Window win)
	{
		List<Window.ShadingEl> slst = win.getShadingLst();
		double fmv = 0;
		boolean mob_exists = false;
		for (Window.ShadingEl sl : slst)
		{
			if (sl.mIsMobile == true)
			{
				mob_exists = true;
				break;
			}
		}
		if (mob_exists == true)
		{
			OrientationEn or = win.getOrientation(true); 
			switch (or)
			{
			case N:
				fmv = 0;
				break;
			case NE:
			case NW:
				fmv = 0.4;
				break;
			case S:
				fmv = 0.6;
				break;
			case SE:
			case SW:
				fmv = 0.7;
				break;
			case E:
			case W:
				fmv = 0.6;
				break;
			case HOR:
				fmv = 0.9;
				break;
			default:
				fmv = 0;
				break;
			}		
		}
		return fmv;
	}
	
	
	/**
	 * Starts at 1.0, so a window without a solution, or with no element that has a glass, returns
	 * 1.0; otherwise it returns the factor for the first glass, e.g. a non-simple glass facing E
	 * gives 0.85.
	 */
	static double getFwv(Window win)
	{
		double fwv = 1.0;
		if (win.getSolution() != null)
		{
			// only the first element with a defined glass is taken into account
			for (WindowSolution.WindowSolutionElement solElm: win.getSolution().getWindowElements())
			{
				WindowSolutionItem solution = solElm.solution;
				if (solution != null && solution.getGlass() != null)
				{
					fwv *= getFwvbw(solution.getGlass().getGlassType(), win.getOrientation(true));
					break;
				}
			}
		}
		return fwv;
	}
	
	/**
	 * Every glass type other than SIMPLE uses the second value of each pair; HOR ignores the glass
	 * type, and an orientation with no case gives 0.
	 */
	private static double getFwvbw(GlassTypeEn gt, OrientationEn or)
	{
		double fwv = 0;
		switch (or)
		{
		case N:
			if (gt == GlassTypeEn.SIMPLE)
			{
				fwv = 0.85;
			}
			else
			{
				fwv = 0.8;
			}
			break;
		case NE:
		case NW:
			if (gt == GlassTypeEn.SIMPLE)
			{
				fwv = 0.9;
			}
			else
			{
				fwv = 0.85;
			}
			break;
		case S:
			if (gt == GlassTypeEn.SIMPLE)
			{
				fwv = 0.8;
			}
			else
			{
				fwv = 0.75;
			}
			break;
		case SE:
		case SW:
			if (gt == GlassTypeEn.SIMPLE)
			{
				fwv = 0.9;
			}
			else
			{
				fwv = 0.85;
			}
			break;
		case E:
		case W:
			if (gt == GlassTypeEn.SIMPLE)
			{
				fwv = 0.9;
			}
			else
			{
				fwv = 0.85;
			}
			break;
		case HOR:
				fwv = 0.9;
			break;
		default:
			fwv = 0;
			break;
		}
		return fwv;
	}
	
	
	/**
	 * onlyPerm skips mobile shadings; isResult selects the rounding used by DMath.roundResult. A
	 * null window or solution yields 0.
	 */
	static double getGt(Window win, boolean isResult, boolean onlyPerm)
	{
		if (win == null)
			return 0;
		
		WindowSolution solut = win.getSolution();
		if (solut == null)
			return 0;
		
		double gv = solut.getGlassG();
		// Divisor that normalises each shading's tabulated value: 0.85 for simple glass and 0.75
		// for every other type.
		double div_val = 0.85;
		GlassTypeEn glass_type = solut.getGlassType( -1 );
		if (glass_type != GlassTypeEn.SIMPLE)
			div_val = 0.75;
		
		double piet = 1;
		boolean opace = false;
		List<Window.ShadingEl> slst = win.getShadingLst();
		// Reversed so the loop visits the shadings in the opposite order from the stored list; the
		// list is reversed back after the loop so it ends in its stored order.
		Collections.reverse(slst);
		boolean consider_glass = true;
		for (Window.ShadingEl selm : slst)
		{
			if (opace == true)
			{
				break;
			}
			double gtvc = selm.mShading.getG100(glass_type, selm.mColor);
			// A negative tabulated value for this glass type falls back to the value tabulated for
			// double glass.
			if (gtvc < 0 && glass_type != GlassTypeEn.DOUBLE)
			{
				gtvc = selm.mShading.getG100(GlassTypeEn.DOUBLE, selm.mColor);
			}
			boolean consider = true;
			if (onlyPerm == true && selm.mIsMobile == true)
			{
				consider = false;
			}
			if (consider == true)
			{
				// Factors multiply, and the first opaque shading that counts stops the loop, so
				// shadings beyond it are ignored. An opaque exterior shading replaces the glass g
				// with the divisor. Example: glass g 0.6, double glass, one transparent shading of
				// 0.3 gives 0.3/0.75 = 0.4, then 0.4 * 0.6 = 0.24; if that shading were opaque and
				// exterior, the result would be 0.4 * 0.75 = 0.3.
				piet *= gtvc/div_val;	
				if (selm.mShading.isOpaque(selm.mColor) == true)
				{
					opace = true;
					if (selm.mShading.getProtectionPosition() == ProtectionPositionEn.EXTERIOR)
					{
						consider_glass = false;
					}
				}
			}
		}
		Collections.reverse(slst);
		double g = piet;
		if (consider_glass == true)
		{
			g *= gv;
		}
		else
		{
			g *= div_val;
		}

		// In audit units the result is capped at the value with permanent shadings only. getGtp
		// calls back into getGt with onlyPerm true, and that call is not capped again.
		if (onlyPerm == false && win.getUnit().isAudit() == true) 
		{
			double gtp = getGtp(win, isResult);
			if (g > gtp)
			{
				g = gtp;
			}
		}
		
		return DMath.roundResult(g, isResult);
	}
	

	/**
	 * The decimal places for the fallback rounding come from preferences, 4 by default or 2 for
	 * results. With at least one permanent shading the result is getGt limited to permanent
	 * shadings. Otherwise it is getFwv times the window's glass g.
	 */
	static double getGtp(Window win, boolean isResult)
	{
		if (win == null)
			return 0;
		
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		if (isResult == true)
			decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);
		
		boolean has_perm = false;
		List<Window.ShadingEl> slst = win.getShadingLst();
		for (Window.ShadingEl selm : slst)
		{
			if (selm.mIsMobile == false)
			{
				has_perm = true;
				break;
			}
		}
		if (has_perm == true)
		{
			// Passing onlyPerm true makes getGt skip its audit cap, so this call does not come
			// back here.
			double gtp = getGt(win, isResult, true);
			return gtp;
		}
		double gtp = getFwv(win)*win.getGlassG();
		
		return DMath.roundf(gtp, decPlaces); 
	}
	

	/**
	 * Same permanent-shading rule as getGtp, but the fallback uses the window's winter factor
	 * instead of getFwv and rounds through DMath.roundResult.
	 */
	static double getGi(Window win, boolean isResult)
	{
		if (win == null)
			return 0;
		boolean has_perm = false;
		List<Window.ShadingEl> slst = win.getShadingLst();
		for (Window.ShadingEl selm : slst)
		{
			if (selm.mIsMobile == false)
			{
				has_perm = true;
				break;
			}
		}
		if (has_perm == true)
		{
			double gi = getGt(win, isResult, true);
			return gi;
		}
		double gi = win.getWinterFw()*win.getGlassG();
		
		return DMath.roundResult(gi, isResult); 
	}
	

	/**
	 * Weighted blend of the full and permanent-only solar factors by the mobile fraction fmv.
	 * Example: fmv 0.6, gt 0.2 and gtp 0.5 give 0.12 + 0.2 = 0.32.
	 */
	static double getGv(Window win, boolean isResult)
	{
		if (win == null)
			return 0;
		
		double fmv = win.getFmv();
		double gt = win.getGt();
		double gtp = win.getGtp();

		double par1 = fmv * gt;
		double par2 = (1 - fmv) * gtp; 
		double gv = par1 + par2;

		return DMath.roundResult(gv, isResult);
	}
	

	/**
	 * Winter shading factor. An internal window returns 0 unless its non-heated space exists and
	 * has a window. Simplified shadings in an existing building use fixed values by class.
	 * Otherwise the result is fo * ff * fh.
	 */
	public static double getFsi(Window win, boolean isResult)
	{
		Project proj = Globals.coreWorker.getActiveProject();

		if (win.getPosition() == SurroundingPlacePosEn.INTERNAL)
		{
			NHPlace nhspace = win.getNotHeatedPlace();
			if (nhspace == null || nhspace.getWindow() == null)
			{
				return 0;
			}
		}

		if (win.isSimplifiedShadings() && proj.isExistingBuilding())
		{
			ExistingShadingEn shading = win.getExBuildWinShading();
			double fs = 0;
			if (shading == ExistingShadingEn.WITHOUT_SHADING)
				fs = 0.9;
			else if (shading == ExistingShadingEn.NORMAL_SHADING)
				fs = 0.45;
			else
				fs = 0.27;
			return DMath.roundResult(fs, isResult); 
		}
		
		double fo = win.getWinterFo();
		double ff = win.getWinterFf(false);
		double fh = win.getWinterFh();

		double fs;

		double fo_ff = fo * ff;
		boolean max_fo_ff = false;
		// A window with depth but a zero height or width has fo * ff capped at 0.9 before fh is
		// applied; e.g. fo 0.95 and ff 1.0 become 0.9.
		if (win.getWindowDepth() > 0)
		{
			if (win.getHeight() == 0 || win.getWidth() == 0)
			{
				max_fo_ff = true;
			}
		}
		if (fo_ff > 0.9 && max_fo_ff)
		{
			fo_ff = 0.9;
		}
		fs = fo_ff * fh;
		
		
		return DMath.roundResult(fs, isResult); 
	}
	

	/**
	 * Summer counterpart of getFsi with the same internal-window and depth-cap rules, but without
	 * an fh factor.
	 */
	static double getFsv(Window win, boolean isResult)
	{
		if (win == null)
			return 0;

		if (win.getPosition() == SurroundingPlacePosEn.INTERNAL)
		{
			NHPlace nhspace = win.getNotHeatedPlace();
			if (nhspace == null || nhspace.getWindow() == null)
			{
				return 0;
			}
		}

		Project proj = Globals.coreWorker.getActiveProject();
		double ff = 0;
		double fs;

		if (win.isSimplifiedShadings() && proj.isExistingBuilding())
		{
			ExistingShadingEn shading = win.getExBuildSumShading();
			if (shading == ExistingShadingEn.WITHOUT_SHADING)
				fs = 0.63;
			else if (shading == ExistingShadingEn.NORMAL_SHADING)
				fs = 0.56;
			else
				fs = 0.5;
			
			// The simplified class value is divided by the window's fg, e.g. normal shading 0.56
			// with fg 0.7 gives 0.8.
			double fg = win.getFg();
			fs = fs/fg;
			
			return DMath.roundResult(fs, isResult); 
		}
		
		double fo = win.getSummerFo();
		ff = win.getSummerFf();
		boolean max_fs = false;
		if (win.getWindowDepth() > 0)
		{
			if (win.getHeight() == 0 || win.getWidth() == 0)
			{
				max_fs = true;
			}
		}
		fs = fo * ff;
		if (fs > 0.9 && max_fs)
		{
			fs = 0.9;
		}
		
		
		return DMath.roundResult(fs, isResult); 
	}
	

	/**
	 * Linear in rsh with coefficients from the occlusion value; a null value leaves both
	 * coefficients at 0, so the result is 0.
	 */
	public static double getIso10077DrValue( NOcclusionISO10077En nocc,
			double rsh )
	{
		double dr = 0;
		double aValue;
		double bValue;
		
		aValue = 0;
		bValue = 0;
		
		if (nocc != null)
		{
			aValue = nocc.toAValue();
			bValue = nocc.toBValue();
		}
		
		dr = (aValue * rsh) + bValue;
		
		return dr;
	}

	/**
	 * Combines the elements of a multi-element solution in series: each element contributes 1/Uw
	 * minus rsup, each gap between elements adds 0.18, and one rsup is added back. Example: two
	 * elements of Uw 2.0 give 0.33 + 0.33 + 0.18 + 0.17 = 1.01, so about 0.99; a single element
	 * returns its own Uw.
	 */
	public static double getIsoUwValue(WindowSolution solution,
			double windowWidth, double windowHeight, double windowTotalArea,
			int nglass)
	{
		double dr = 0;
		final double rsup = 0.17;
		
		
		for (WindowSolution.WindowSolutionElement winsol : solution.getWindowElements())
		{
			if (winsol.solution != null)
			{
				double uwWindow = getIsoUwValue(winsol.solution, windowWidth,
						windowHeight, windowTotalArea, nglass);
				dr += 1 / uwWindow - rsup;
			}
		}

		// The gap count uses the size of the whole element list, including elements whose solution
		// is null.
		double airR = 0.18 * (solution.getWindowElements().size() - 1);
		dr += airR;

		dr += rsup;

		double result = 1 / (dr);
		return result;
	}
	
	/**
	 * Area-weighted Uw of one item: frame area times Uf, glass area times Ug, and glass perimeter
	 * times psi, all over the total area. Zero area, sizes or pane count are replaced by 1 to
	 * avoid dividing by zero.
	 */
	public static double getIsoUwValue(WindowSolutionItem solution,
			double windowWidth, double windowHeight, double windowTotalArea,
			int nglass)
	{
		double result = 0;
		double uf = 0;
		double ug = 0;
		double psig = 0;
		double glassPerimeter = 0;
		double fg = 0.7;

		if (windowTotalArea == 0)
			windowTotalArea = 1;
		if (windowWidth == 0)
			windowWidth = 1;
		if (windowHeight == 0)
			windowHeight = 1;
		if (nglass == 0)
			nglass = 1;

		if (solution.getFrame() != null)
			uf = solution.getFrame().getFrameU();
		if (solution.getGlass() != null)
		{
			ug = solution.getGlass().getU();
			if (solution.getGlass().getGlassType() != GlassTypeEn.SIMPLE)
				psig = solution.getGlassJunctionPsi();
		}

		// The item's frame fraction overrides the 0.7 default set above.
		fg = solution.getFrameFg();

		double agTot = fg * windowTotalArea;
		// Splits the glass area into nglass equal panes with the window's aspect ratio. Example:
		// 1.2 x 1.0, area 1.2, fraction 0.7, one pane gives a glass area of 0.84, panes of about
		// 1.004 x 0.837, a perimeter of about 3.68 and a frame area of 0.36.
		double lglass = Math.sqrt((windowWidth / windowHeight) * (agTot / nglass));
		double hglass = lglass * windowHeight / windowWidth;
		glassPerimeter = nglass * (2 * lglass + 2 * hglass);
		double af = windowTotalArea - agTot;

		result = (af * uf + agTot * ug + glassPerimeter * psig)
				/ windowTotalArea;
		return result;
	}
	
	
	/**
	 * Average of the plain Uw and the Uw with deltaR added in series. Example: uw 2.0 and deltaR
	 * 0.25 give 1/0.75 = 1.333, and (1.333 + 2) / 2 = 1.667. A zero divisor returns 0.
	 */
	public static double getIsoUwdnValue(double uw, double deltaR)
	{
		double rw = 0;
		if (uw != 0.0)
			rw = 1/uw;
		
		double res = 0;
		double div = rw + deltaR;
		if (div != 0.0)
			res = (((1 / div) + uw) / 2);
		
		return res;
	}
	   
    
        
	/**
	 * Returns true only when the item has a frame material whose id is not M5, is neither single-U
	 * nor calculated by ISO 10077, and has one of four listed names; spaces are removed from the
	 * name before comparing.
	 */
	public static boolean allowITE50WindowSolutionItemInterpolation(WindowSolutionItem s)
	{
		if (s.getFrame() != null && s.getFrame().getFrameMaterial() != null)
		{
			if (s.getFrame().getFrameMaterial().getId().equals("M5"))
				return false;
			
			if (s.isOnlyOneU() || s.isCalculationByIso10077())
				return false;
			
			String name = s.getName();
			name = name.replace(" ", "");
			if (name.equals("incolor(4a8)mm+6mmcxar+incolor4mm")
				|| name.equals("incolor(4a8)mm+16mmcxar+incolor4mm")
				|| name.equals("incolor(4a8)mm+6mmcxar+incolor5mm")
				|| name.equals("incolor(4a8)mm+16mmcxar+incolor5mm"))
			{
				return true;
			}
		}

		return false;
	}
	
	
	/**
	 * Resets the table air-layer thickness from the listed name, 6 or 16 according to the token
	 * before "mmcxar", then rebuilds the tables. Other names keep their current thickness, and the
	 * message returned by the rebuild is discarded.
	 */
	public static void revertITE50WSInterpolationResults(WindowSolutionItem s)
	{
		String name = s.getName();
		name = name.replace(" ", "");

		if (name.equals("incolor(4a8)mm+6mmcxar+incolor4mm")
			|| name.equals("incolor(4a8)mm+6mmcxar+incolor5mm"))
		{
			s.setInterpolationITE50TableAirLayerThickness(6);
		}
		if (name.equals("incolor(4a8)mm+16mmcxar+incolor4mm")
			|| name.equals("incolor(4a8)mm+16mmcxar+incolor5mm"))
		{
			s.setInterpolationITE50TableAirLayerThickness(16);
		}

		createITE50WSInterpolationResults(s);
	}
	
	
	/**
	 * Returns an empty string on success or a message when no values are set; in both message
	 * cases the item is left unchanged.
	 */
	public static String createITE50WSInterpolationResults(WindowSolutionItem s)
	{
		String frameNotFound = "O caixilho da solução não está definido."; 
		String ite50DoesNotDefines = "O ITE50 não define valores para janelas sem caixilho.";
		
		if (s.getFrame() == null || s.getFrame().getFrameMaterial() == null)
		{
			return frameNotFound;
		}
		
		FrameMaterial frameMaterial = s.getFrame().getFrameMaterial();

		// These defaults serve frame material M1. M2, M3 and M4 replace them, and any other id
		// returns a message. Each array holds four values that are interpolated one by one.
		double[] limit_6_fixed =	{3.3, 2.9, 2.8, 2.5};
		double[] limit_16_fixed =	{2.8, 2.5, 2.4, 2.2};
		double[] limit_6_swivel = 	{3.3, 2.9, 2.8, 2.5};
		double[] limit_16_swivel = 	{2.8, 2.5, 2.4, 2.2};
		double[] limit_6_run = 		{3.3, 2.9, 2.8, 2.5};
		double[] limit_16_run = 	{2.8, 2.5, 2.4, 2.2};
		
		if (frameMaterial.getId().equals("M2"))
		{
			limit_6_fixed =		new double[]{3.9, 3.4, 3.2, 2.8};
			limit_16_fixed =	new double[]{3.5, 3.1, 2.9, 2.6};
			limit_6_swivel = 	new double[]{4.3, 3.7, 3.4, 3.0};
			limit_16_swivel = 	new double[]{3.8, 3.3, 3.1, 2.7};
			limit_6_run = 		new double[]{4.5, 3.9, 3.6, 3.1};
			limit_16_run = 		new double[]{4.0, 3.5, 3.3, 2.9};
		}
		else if (frameMaterial.getId().equals("M3"))
		{
			limit_6_fixed =		new double[]{3.7, 3.3, 3.1, 2.7};
			limit_16_fixed =	new double[]{3.3, 2.9, 2.8, 2.5};
			limit_6_swivel = 	new double[]{3.7, 3.3, 3.1, 2.7};
			limit_16_swivel = 	new double[]{3.3, 2.9, 2.8, 2.5};
			limit_6_run = 		new double[]{3.7, 3.3, 3.1, 2.7};
			limit_16_run = 		new double[]{3.3, 2.9, 2.8, 2.5};
		}
		else if (frameMaterial.getId().equals("M4"))
		{
			limit_6_fixed =		new double[]{3.2, 2.9, 2.7, 2.4};
			limit_16_fixed =	new double[]{2.7, 2.5, 2.3, 2.1};
			limit_6_swivel = 	new double[]{3.2, 2.9, 2.7, 2.4};
			limit_16_swivel = 	new double[]{2.7, 2.5, 2.3, 2.1};
			limit_6_run = 		new double[]{3.2, 2.9, 2.7, 2.4};
			limit_16_run = 		new double[]{2.7, 2.5, 2.3, 2.1};
		}
		else if (frameMaterial.getId().equals("M1") == false)
		{
			return ite50DoesNotDefines;
		}
		
		double[] value_fixed =		{5.0, 5.0, 5.0, 5.0};
		double[] value_swivel = 	{5.0, 5.0, 5.0, 5.0};
		double[] value_run = 		{5.0, 5.0, 5.0, 5.0};
		
		int currentThickness = s.getInterpolationITE50TableAirLayerThickness();
		
		List<DMath.InterpolationItem> values;
		DMath dm = new DMath();
		
		// Each output entry passes two points, at thickness 6 and 16, to
		// DMath.linearInterpolationResult together with the stored thickness. All twelve
		// placeholder values of 5.0 are overwritten.
		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_fixed[0]));
		values.add(dm.new InterpolationItem(16, limit_16_fixed[0]));
		value_fixed[0] = DMath.linearInterpolationResult(values, currentThickness, false);

		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_fixed[1]));
		values.add(dm.new InterpolationItem(16, limit_16_fixed[1]));
		value_fixed[1] = DMath.linearInterpolationResult(values, currentThickness, false);
		
		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_fixed[2]));
		values.add(dm.new InterpolationItem(16, limit_16_fixed[2]));
		value_fixed[2] = DMath.linearInterpolationResult(values, currentThickness, false);
		
		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_fixed[3]));
		values.add(dm.new InterpolationItem(16, limit_16_fixed[3]));
		value_fixed[3] = DMath.linearInterpolationResult(values, currentThickness, false);


		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_swivel[0]));
		values.add(dm.new InterpolationItem(16, limit_16_swivel[0]));
		value_swivel[0] = DMath.linearInterpolationResult(values, currentThickness, false);

		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_swivel[1]));
		values.add(dm.new InterpolationItem(16, limit_16_swivel[1]));
		value_swivel[1] = DMath.linearInterpolationResult(values, currentThickness, false);
		
		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_swivel[2]));
		values.add(dm.new InterpolationItem(16, limit_16_swivel[2]));
		value_swivel[2] = DMath.linearInterpolationResult(values, currentThickness, false);
		
		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_swivel[3]));
		values.add(dm.new InterpolationItem(16, limit_16_swivel[3]));
		value_swivel[3] = DMath.linearInterpolationResult(values, currentThickness, false);


		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_run[0]));
		values.add(dm.new InterpolationItem(16, limit_16_run[0]));
		value_run[0] = DMath.linearInterpolationResult(values, currentThickness, false);

		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_run[1]));
		values.add(dm.new InterpolationItem(16, limit_16_run[1]));
		value_run[1] = DMath.linearInterpolationResult(values, currentThickness, false);
		
		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_run[2]));
		values.add(dm.new InterpolationItem(16, limit_16_run[2]));
		value_run[2] = DMath.linearInterpolationResult(values, currentThickness, false);
		
		values = new ArrayList<DMath.InterpolationItem>();
		values.add(dm.new InterpolationItem(6, limit_6_run[3]));
		values.add(dm.new InterpolationItem(16, limit_16_run[3]));
		value_run[3] = DMath.linearInterpolationResult(values, currentThickness, false);
		
		s.setUwFixedOpn(value_fixed);
		s.setUwRunOpn(value_run);
		s.setUwSwivelOpn(value_swivel);

		return "";
	}
	
    /**
     * A project whose process type is NEW passes at once. Otherwise any window with simplified
     * shadings in the north quadrant whose winter or summer class is not WITHOUT_SHADING makes the
     * result false.
     */
    public static boolean shadingsInNorthQuadrantAllWithout(Project p)
    {
    	if (p.getProcessType() == ProcessTypeEn.NEW)
    		return true;
    	
    	for (Unit unit : p.getUnitLst(true))
    	{
    		for (Window win :unit.getWindows())
    		{
    			if (win.isSimplifiedShadings == true && isWindowInNorthQuadrant(win) == true)
    			{
    				if ( win.getExBuildWinShading() != ExistingShadingEn.WITHOUT_SHADING
    					|| win.getExBuildSumShading() != ExistingShadingEn.WITHOUT_SHADING)
    					return false;
    			}
    		}
    	}

    	return true;
    }
    
    /**
     * Unlike the check above, this runs for every process type.
     */
    public static void setAllNorthQuadrantShadingsToNone(Project p)
    {
    	for (Unit unit : p.getUnitLst(true))
    	{
        	for (Window win : unit.getWindows())
        	{
    			if (win.isSimplifiedShadings == true && isWindowInNorthQuadrant(win) == true)
    			{
    				win.setExBuildWinShading( ExistingShadingEn.WITHOUT_SHADING );
    				win.setExBuildSumShading( ExistingShadingEn.WITHOUT_SHADING );
    			}
        	}
    	}
    }
    
    /**
     * Uses the orientation from getOrientation(false), while the factor methods use
     * getOrientation(true). N always counts; NE and NW count only when the window's
     * isNorthQuadrant flag is set.
     */
    public static boolean isWindowInNorthQuadrant(Window win)
    {
		OrientationEn orientation = win.getOrientation(false);
		if (orientation == OrientationEn.N || 
			( (orientation == OrientationEn.NE || orientation == OrientationEn.NW) 
				&& win.isNorthQuadrant == true))
		{
			return true;
    	}    		
    	return false;
    }
    


	/**
	 * The fast-description flag is turned off while the text is built and restored afterwards. The
	 * prefix depends on whether there are one or several shadings, and an empty list gives an
	 * empty string.
	 */
	public static String getProtectionsDescription(Window aWindow)
	{
		boolean useFastDescriptions = Globals.coreWorker.m_useFastDescriptions;
		Globals.coreWorker.m_useFastDescriptions = false;

		String protDesc = "";
		if (aWindow.getShadingLst().size() > 1)
		{
			protDesc = "Proteções solares (por ordem, da mais interior para a mais exterior): ";
		}
		else if (aWindow.getShadingLst().size() == 1)
		{
			protDesc = "Proteção solar ";
		}

		String addDesc = "";
		for (Window.ShadingEl shadingEl : aWindow.shadingLst)
		{
			ColorEn shadCol = shadingEl.mShading.getColorType();
			boolean isMobile = shadingEl.mShading.isMobile();
			
			// Each shading object temporarily takes this element's colour and mobility so its
			// description matches the element, then gets its own values back.
			shadingEl.mShading.setColorType(shadingEl.mColor);
			shadingEl.mShading.setMobile(shadingEl.mIsMobile);

			if (addDesc.isEmpty() == false)
			{
				addDesc += "; ";
			}
			addDesc += Globals.coreWorker.getDescription(shadingEl.mShading, false);

			shadingEl.mShading.setColorType(shadCol);
			shadingEl.mShading.setMobile(isMobile);
		}

		Globals.coreWorker.m_useFastDescriptions = useFastDescriptions;
		 
		return protDesc + addDesc;
	}
	
	/**
	 * Matches by reference, not equals; returns the first match, or null if the window has no
	 * entry.
	 */
	public static WindowDescriptions getWindowDescriptionItemForWindow(List<WindowDescriptions> aWindowsDescriptionsList, Window aWindow)
	{
		for (WindowDescriptions windowDescription : aWindowsDescriptionsList)
		{
			if (windowDescription.mWindow == aWindow)
			{
				return windowDescription;
			}
		}
		
		return null;
	}
	
	
	
	
	
}
