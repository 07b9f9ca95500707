/*
 * Computes a unit's summer solar gains element by element, then combines them with internal gains
 * and with reference-building values. createSheet fills three lists, one string-keyed map per
 * element, holding inputs and the resulting "solar_gain": external windows, windows facing an
 * unheated space, and opaque elements, which include qualifying internal roofs. Every total getter
 * only sums "solar_gain" from these lists, so it returns zero until createSheet has run. The lists
 * are only appended to, and nothing removes earlier entries.
 */
package net.dalranor.mproj.project.calc.reh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.NHDSpaceData;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Nuts;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.utils.DMath;

/**
 * Summer season solar and internal gains calculation. 
 *
 */
public class SheetD {
	/**
	 * Supplies the windows, surroundings, project, area and internal gain read by every
	 * calculation.
	 */
	private Unit m_unit = null;
	/**
	 * Each entry maps fixed keys such as "A", "gv", "Aeff", "Isol" and "solar_gain" to one
	 * window's values.
	 */
	private final List<Map<String, Object>> m_externalWindows = new ArrayList<Map<String, Object>>();
	/**
	 * Also receives windows whose position is neither EXTERNAL nor INTERNAL, since anything not
	 * EXTERNAL is stored here.
	 */
	private final List<Map<String, Object>> m_internalWindows = new ArrayList<Map<String, Object>>();
	/**
	 * Holds external opaque elements and internal upper-horizontal ones, told apart by the
	 * "internal" flag.
	 */
	private final List<Map<String, Object>> m_externalSurroundings = new ArrayList<Map<String, Object>>();
	
	private int m_calculationType = 0;
	
	/**
	 * Constructor. 
	 * 
	 * @param _unit
	 */
	public SheetD(Unit _unit) {
		m_unit = _unit;
	}
	
	/**
	 * Calculation sheet creator. 
	 * 
	 * @param aCalculationType Calculation method to apply.
	 */
	public void createSheet(int aCalculationType) { 
		m_calculationType = aCalculationType;
		
		// Calculation procedures. 
		createExternalWindowElements();
		// Windows and opaque elements fill separate lists, so the order of these two calls does
		// not change any total.
		createExternalOpaqueElements();
	}
	
	/**
	 * External window elements calculation. 
	 */
	private void createExternalWindowElements() {
		// External windows calculation. 
		List<Window> win_lst = m_unit.getWindows();
		for (Window win : win_lst) {
			// A window without a solution produces no entry and adds no gain.
			if (win.getSolution() == null)
				continue;
			
			SurroundingPlacePosEn win_pos = win.getPosition();
			NHPlace nhspace = null;
			// A window or door placed in a non heated space is mostly an internal surrounding. 
			if (win_pos == SurroundingPlacePosEn.INTERNAL) {
				// An internal window is kept only when its unheated space has its own window,
				// because that window's g value filters the gain below.
				nhspace = win.getNotHeatedPlace();
				if (nhspace.getWindow() == null)
					continue;
			}
			
			// Retrieve window parameters.
			Map<String, Object> win_def = new HashMap<String, Object>();
			win_def.put("name", win.getName());
			String orient_name = win.getOrientation(false).toString();
			// The label shows both orientations when they differ, for example "N (NE)", while Isol
			// below uses getOrientation(true).
			if (win.getOrientation(true) != win.getOrientation(false))
				orient_name += " (" + win.getOrientation(true).toString() + ")";

			win_def.put("orientation", orient_name);
			
			double area = win.getArea();
			double fg = win.getFg();
			double fwv = win.getFwv();

			// Retrieve Isol for this orientation. 
			Project project = m_unit.getProject(); 
			Nuts nuts = project.getConcelho().getNuts(); 
			// Isol comes from the NUTS region of the project's concelho and is an int, so the gain
			// products below are computed in double.
			int isol = nuts.getIsol(win.getOrientation(true));
			
			// Glass type. 
			String glasst = "Simples";
			// The label defaults to "Simples" for a single pane or any unmatched type; BRICK is
			// labelled like DOUBLE, and a second type other than SIMPLE or TRIPLE falls to the "+
			// D" labels.
			GlassTypeEn glasst1 = win.getSolution().getGlassType(0);
			GlassTypeEn glasst2 = win.getSolution().getGlassType(1);
			if (glasst2 == null) {
				if (glasst1 == GlassTypeEn.DOUBLE || glasst1 == GlassTypeEn.BRICK)
					glasst = "Duplo";
				else if (glasst1 == GlassTypeEn.TRIPLE)
					glasst = "Triplo";
			}
			else {
				// Combination of both glasses. 
				if (glasst2 == GlassTypeEn.SIMPLE) {
					if (glasst1 == GlassTypeEn.SIMPLE)
						glasst = "S + S";
					else if (glasst1 == GlassTypeEn.DOUBLE || glasst1 == GlassTypeEn.BRICK)
						glasst = "D + S";
					else if (glasst1 == GlassTypeEn.TRIPLE)
						glasst = "T + S";
				}
				else if (glasst2 == GlassTypeEn.TRIPLE) {
					if (glasst1 == GlassTypeEn.SIMPLE)
						glasst = "S + T";
					else if (glasst1 == GlassTypeEn.DOUBLE || glasst1 == GlassTypeEn.BRICK)
						glasst = "D + T";
					else if (glasst1 == GlassTypeEn.TRIPLE)
						glasst = "T + T";
				}
				else {
					if (glasst1 == GlassTypeEn.SIMPLE)
						glasst = "S + D";
					else if (glasst1 == GlassTypeEn.DOUBLE || glasst1 == GlassTypeEn.BRICK)
						glasst = "D + D";
					else if (glasst1 == GlassTypeEn.TRIPLE)
						glasst = "T + D";
				}
			}
			

			
			win_def.put("A", area);
			win_def.put("glass_type", glasst);
			win_def.put("Fg", fg);
			win_def.put("Fwv", fwv);
			
			// g value. 
			double fmv = win.getFmv();
			double gt = win.getGt();
			double gtp = win.getGtp();
			
			win_def.put("Fmv", fmv);
			win_def.put("gt", gt);
			win_def.put("gtp", gtp);
			
			// gv.
			double gv = fmv * gt + (1 - fmv) * gtp;
			double Aeff = area * fg * gv; 

			// External entries store "gv"; internal ones store "gvint", "gvenu" and "gfinal"
			// instead, so readers must pick keys by list.
			if (win_pos == SurroundingPlacePosEn.EXTERNAL) {
				win_def.put("gv", gv);
			}
			else if (nhspace != null) {
				// Gather main environment window. 
				Window pwin = nhspace.getWindow();
				
				win_def.put("gvint", gv);

				// gfinal. 
				double pFmv = pwin.getFmv();
				double pGt = pwin.getGt();
				double pGtp = pwin.getGtp();
				// Check if a fixed shading element is present. 
				boolean has_perm = false; 
				List<Window.ShadingEl> slst = pwin.getShadingLst();
				// Any single fixed (non-mobile) shading element on the space's window is enough to
				// apply its g value.
				for (Window.ShadingEl selm : slst) {
					if (selm.mIsMobile == false) {
						has_perm = true;
						break;
					}
				}
				
				// Transmission fact calculation. 
				double gvenu = 1.0;
				// Without fixed shading gvenu stays 1.0, so the space's window does not reduce the
				// gain.
				if (has_perm)
					// Formula for the environment. 
					gvenu = pFmv * pGt + (1 - pFmv) * pGtp; 

				win_def.put("gvenu", gvenu);
				
				// Effective g value. 
				double gfinal = gv * gvenu;

				// For example gv 0.38 and gvenu 0.5 give gfinal 0.19, which replaces gv in the
				// effective area.
				win_def.put("gfinal", gfinal);
				
				// Effective area. 
				Aeff = area * fg * gfinal;
			}

			win_def.put("Aeff", Aeff);
			
			double fsv = win.getFsv(false);
			win_def.put("Fsv", fsv);
			win_def.put("Isol", isol);

			// Solar gain is Isol × Fsv × Aeff, for example 490 × 0.6 × 0.5 = 147.
			double res = isol * fsv * Aeff;
			win_def.put("solar_gain", res);
			
			// Store window definition. 
			if (win_pos == SurroundingPlacePosEn.EXTERNAL)
				m_externalWindows.add(win_def);
			else {
				m_internalWindows.add(win_def);
			}
		}
	}
	
	/**
	 * External opaque elements calculation (vertical or roofs). 
	 */
	private void createExternalOpaqueElements() { 
		// The decimal places only round the stored "Aeff"; the gain uses the unrounded As, so the
		// stored product can differ slightly.
		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);

		// Account vertical and horizontal (roof) elements. 
		List<Surrounding> surr_lst = m_unit.getSurroundingLst();
		// Elements in contact with soil or without a solution are skipped in both branches.
		for (Surrounding surr : surr_lst) { 
			SurroundingPlacePosEn s_pos = surr.getPosition();
			SurroundingPlaceTypeEn s_pt = surr.getPlaceType();
			
			// Skip elements in contact with the soil and elements without solution. 
			if (surr.isWithSoilElement() || surr.getSolution() == null) 
				continue;
			
			// Filter external elements. 
			if (s_pos == SurroundingPlacePosEn.EXTERNAL && surr.getSolution().getType() != SurroundingPlaceTypeEn.LOWER_HORIZONTAL) { 
				// Entered only for EXTERNAL elements whose solution type is not LOWER_HORIZONTAL;
				// the ventilation factors below test the element's own place type.
				Map<String, Object> surr_def = new HashMap<String, Object>();
				surr_def.put("name", surr.getName());

				if (s_pt == SurroundingPlaceTypeEn.VERTICAL)
					surr_def.put("orientation", surr.getOrientation());
				else 
					surr_def.put("orientation", surr.getOrientation());
				
				// Marks the entry as external for the roof totals.
				surr_def.put("internal", false);
				
				double alpha = ProjectData.getAbsorptionCoeff(surr.getColorType());
				
				// Ventilated elements. 
				if (surr.isVentilatedElement()) {
					if (s_pt == SurroundingPlaceTypeEn.VERTICAL) {
						if (surr.isStrongVentilated() || surr.getEmissivity() == EmissivityEn.LOW)
							alpha = alpha * 0.1;
						else
							alpha = alpha * 0.25;
					}
					else if (s_pt == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
						if (surr.isStrongVentilated()) {
							if (surr.getEmissivity() == EmissivityEn.NORMAL)
								alpha = alpha * 0.8;
							else 
								alpha = alpha * 0.7;
						}
						else {
							if (surr.getEmissivity() == EmissivityEn.NORMAL)
								alpha = alpha * 1;
							else 
								alpha = alpha * 0.9;
						}
					}
				}
				
				surr_def.put("alpha", alpha);
				
				double area = m_unit.getSurroundingFinalArea(surr.getName());
				surr_def.put("Aop", area);

				double U = 0;
				if (surr.getSolution() != null) {
					// Upper-horizontal solutions take the descending U for the element's
					// ventilation type, and all others take the element's calculation U.
					if (surr.getSolution().getType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL)
						U = surr.getSolution().getUDescending(SurroundingKernel.getSurroundingVentilationType(surr), false);
					else
						U = surr.getCalculationU();
				}
				
				boolean is_door = false;
				if (surr.getType() == SurroundingTypeEn.DOOR)
					is_door = true;
				
				surr_def.put("U", U);
				surr_def.put("door", is_door);
				
				// TODO Rse from room. 
				surr_def.put("Rse", 0.04);
				// Rse 0.04 is written to the map and repeated in the formula, so both must change
				// together; for example alpha 0.4, U 0.5 and 20 m² give 0.4 × 0.5 × 20 × 0.04 =
				// 0.16.
				double As = alpha * U * area * 0.04;
				
				surr_def.put("Aeff", DMath.roundf(As, decPlaces));
				
				double fs = SurroundingKernel.getSummerFs(surr, false);
				surr_def.put("Fs", fs);
				
				// Retrieve Isol for this orientation. 
				Project project = m_unit.getProject(); 
				Nuts nuts = project.getConcelho().getNuts(); 
				int isol = nuts.getIsol(surr.getOrientation());
				
				surr_def.put("Isol", isol);
				
				// Uses the unrounded As; Fs comes from the element's summer shading factor.
				double res = isol * fs * As;
				surr_def.put("solar_gain", res);
				
				m_externalSurroundings.add(surr_def);
			}
			else {
				// Non-external elements count only when INTERNAL, their unheated space has
				// emissivity, and they are upper horizontal; EXTERNAL lower-horizontal elements
				// reach this branch and are dropped.
				if (s_pos == SurroundingPlacePosEn.INTERNAL) {
					NHPlace space = surr.getNotHeatedPlace();
					if (space.isHasEmissivity() == false)
						continue; 
						
					if (s_pt != SurroundingPlaceTypeEn.UPPER_HORIZONTAL)
						continue;
					
					Map<String, Object> surr_def = new HashMap<String, Object>();
					surr_def.put("name", surr.getName());
					surr_def.put("orientation", surr.getOrientation());
					surr_def.put("internal", true);
					
					double alpha = ProjectData.getAbsorptionCoeff(surr.getColorType());
					// Alpha is scaled by the space's emissivity factor instead of the ventilation
					// factors used for external elements.
					double factor = NHDSpaceData.getEmissivityFactor(space);
					alpha *= factor;
					
					surr_def.put("alpha", alpha);
					
					double area = m_unit.getSurroundingFinalArea(surr.getName());
					surr_def.put("Aop", area);

					// Internal roofs use the solution's descending internal U rather than the
					// element's calculation U.
					double U = surr.getSolution().getDescendingInternalU(false);
					
					boolean is_door = false;
					if (surr.getType() == SurroundingTypeEn.DOOR)
						is_door = true;
					
					surr_def.put("U", U);
					surr_def.put("door", is_door);

					// TODO Rse from room.
					surr_def.put("Rse", 0.04);
					
					double As = alpha * U * area * 0.04;
					
					surr_def.put("Aeff", DMath.roundf(As, decPlaces));
					
					double fs = SurroundingKernel.getSummerFs(surr, false);
					surr_def.put("Fs", fs);
					
					// Retrieve Isol for this orientation. 
					Project project = m_unit.getProject(); 
					Nuts nuts = project.getConcelho().getNuts(); 
					int isol = nuts.getIsol(surr.getOrientation());
					
					surr_def.put("Isol", isol);
					
					double res = isol * fs * As;
					surr_def.put("solar_gain", res);
					
					// Shares the list with external elements; only "internal" true separates them.
					m_externalSurroundings.add(surr_def);
				}
			}
		}
	}
	
	public double getTotalExternalWindowGains() {
		double vt = 0.0;
		for (Map<String, Object> item : m_externalWindows) {
			// Unboxes the stored Double; every entry created above has "solar_gain" set.
			vt += (double)item.get("solar_gain");
		}
		
		return vt;
	}
	
	public double getTotalInternalWindowGains() {
		double vt = 0.0;
		for (Map<String, Object> item : m_internalWindows) {
			vt += (double)item.get("solar_gain");
		}
		
		return vt;
	}
	
	public double getTotalExternalSurroundingGains() {
		double vt = 0.0;
		for (Map<String, Object> item : m_externalSurroundings) {
			vt += (double)item.get("solar_gain");
		}
		
		return vt;
	}
	
	public double getTotalExternalRoofsGains() {
		double vt = 0.0;
		for (Map<String, Object> item : m_externalSurroundings) {
			// Roofs are recognised by a horizontal orientation compared by reference against the
			// stored OrientationEn, not by place type.
			if (item.get("orientation") == OrientationEn.HOR 
					&& (boolean)item.get("internal") == false)
				vt += (double)item.get("solar_gain");
		}
		
		return vt;
	}
	
	public double getTotalInternalRoofsGains() {
		double vt = 0.0;
		for (Map<String, Object> item : m_externalSurroundings) {
			if (item.get("orientation") == OrientationEn.HOR 
					&& (boolean)item.get("internal") == true)
				vt += (double)item.get("solar_gain");
		}
		
		return vt;
	}
	
	public double getTotalExternalWallsGains() {
		double vt = 0.0;
		for (Map<String, Object> item : m_externalSurroundings) {
			// Walls and doors check neither the "internal" flag nor place type, only a
			// non-horizontal orientation and the door flag.
			if (item.get("orientation") != OrientationEn.HOR 
					&& (boolean)item.get("door") == false)
				vt += (double)item.get("solar_gain");
		}
		
		return vt;
	}
	
	public double getTotalExternalDoorsGains() {
		double vt = 0.0;
		for (Map<String, Object> item : m_externalSurroundings) {
			if (item.get("orientation") != OrientationEn.HOR 
					&& (boolean)item.get("door") == true)
				vt += (double)item.get("solar_gain");
		}
		
		return vt;
	}
	
	/**
	 * Adds every list once; the roof, wall and door totals are subsets of the surroundings total
	 * and are not added again.
	 */
	public double getQsolv() {
		double vt = 0.0;
		
		vt += getTotalExternalWindowGains();
		vt += getTotalInternalWindowGains();
		vt += getTotalExternalSurroundingGains();
		
		return vt;
	}
	
	/**
	 * The roof, wall and door getters only forward to the matching totals.
	 */
	public double getQsolvRoofsExt() {
		double vt = getTotalExternalRoofsGains();
		
		return vt;
	}
	public double getQsolvRoofsInt() {
		double vt = getTotalInternalRoofsGains();
		
		return vt;
	}
	
	public double getQsolvWalls() {
		double vt = getTotalExternalWallsGains();
		
		return vt;
	}
	
	public double getQsolvDoors() {
		double vt = getTotalExternalDoorsGains();
		
		return vt;
	}
	
	// Total window solar gains. 
	public double getQsolvWindows() {
		double vt = 0.0;

		vt += getTotalExternalWindowGains();
		vt += getTotalInternalWindowGains();
		
		return vt;
	}
	
	/**
	 * Retrieve the mean internal gain, obtained from the unit.  
	 * 
	 * @return
	 */
	public double getInternalMeanGain() {
		// Mean internal gain per unit area, from the unit.
		double vt = m_unit.getInternalGain();
		
		return vt;
	}
	
	/**
	 * Retrieve cooling season length. 
	 * 
	 * @return
	 */
	public double getCoolingSeasonLength() {
		// Cooling season length in hours, read from project data.
		double vt = ProjectData.getHoursCoolingSeason(m_unit.getProject());
		
		return vt;
	}
	
	/**
	 * Retrieve the sum of internal gains in the cooling season.<br>
	 * This requires also the unit area. 
	 * 
	 * @return
	 */
	public double getQintv() {
		// Converts W·h to kWh across the floor area, for example 4 × 2928 × 100 / 1000 = 1171.2.
		double vt = getInternalMeanGain() * getCoolingSeasonLength() * m_unit.getArea() / 1000.0;
		
		return vt;
	}
	
	/**
	 * Retrieve total summer gains.<br> 
	 * This includes total solar gains as well as internal gains. 
	 * 
	 * @return
	 */
	public double getQgv() {
		double vt = 0.0;
		
		vt += getQsolv();
		vt += getQintv();
		
		return vt;
	}
	
	/**
	 * Default factor. 
	 * 
	 * @return
	 */
	public double getAwApref() {
		// Fixed window-to-floor area ratio used only by the reference gains.
		return 0.2;
	}
	
	/**
	 * Reference solar intensity.  
	 * 
	 * @return
	 */
	public double getIsolref() {
		return ProjectData.getRefSolarIntensity(m_unit.getProject());
	}
	
	/**
	 * Known as gv of the reference building. 
	 * 
	 * @return
	 */
	public double getGvref() {
		return ProjectData.getRefGv(m_unit.getProject());
	}
	
	/**
	 * Reference gains per unitary area.
	 * 
	 * @return
	 */
	public double getQgvrefUn() {
		// Internal term equals getQintv without the area factor, plus reference solar gain per m²;
		// for example 4 × 2928 / 1000 + 0.3 × 0.2 × 490 = 11.712 + 29.4 = 41.112.
		double vt = getInternalMeanGain() * getCoolingSeasonLength() / 1000.0;
		vt += getGvref() * getAwApref() * getIsolref();
		
		return vt;
	}
	
	/**
	 * Retrieve total reference gains. 
	 * 
	 * @return
	 */
	public double getQgvref() {
		// Scales the per-area reference gains by the unit's floor area.
		double vt = getQgvrefUn() * m_unit.getArea();
		
		return vt;
	}
	
	/**
	 * Provide internal glasses definition. 
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getInternalWindows() {
		// Returns the list itself, so changes made by a caller alter the totals computed
		// afterwards.
		return m_internalWindows;
	}
	
	/**
	 * Provide external glasses definition. 
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getExternalWindows() {
		return m_externalWindows;
	}
	
	/**
	 * Provide external surroundings parameters. 
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getExternalSurroundings() {
		return m_externalSurroundings;
	}
}
