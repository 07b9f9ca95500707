/*
 * Builds tables of heat transfer coefficients for one unit, one row per envelope element, each
 * next to its reference value, and sums them into the totals getHext, getHenu, getHadj and getHecs
 * and their reference versions. The constructor first derives two area factors from the unit's
 * window share. createSheet then walks the unit's surroundings, windows and linear thermal bridges
 * and files each one as a string-keyed map into one of sixteen lists, chosen by position, place
 * type and neighbouring space. Every total getter only sums one key of those maps, so createSheet
 * must run first; before it, each total returns 0.
 */
package net.dalranor.mproj.project.calc.reh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.utils.DMath;

/**
 Class for creating designed list of the REH heat losses coeficients of a unit.
 External, internal (unheated spaces and adjacent buildings) and with soil elements
 are collected together with their DL118 reference values.
 If the windows exceed 20 % of the unit area, the reference areas of the external
 windows and walls are recalculated accordingly.
 */
public class SheetA  {
	/* properties */
	
	private final List<Map<String ,Object>> m_externalWalls = new ArrayList<>();
	private final List<Map<String ,Object>> m_externalRoofs = new ArrayList<>();
	private final List<Map<String ,Object>> m_externalFloors = new ArrayList<>();
	private final List<Map<String ,Object>> m_externalWindows = new ArrayList<>();
	private final List<Map<String ,Object>> m_externalLTB = new ArrayList<>();
	/**
	 * Internal lists hold rows facing unheated spaces, with every product weighted by btr. The
	 * WithNBuild lists hold rows whose not-heated place is an adjacent building.
	 */
	private final List<Map<String ,Object>> m_internalWalls = new ArrayList<>();
	private final List<Map<String ,Object>> m_internalRoofs = new ArrayList<>();
	private final List<Map<String ,Object>> m_internalFloors = new ArrayList<>();
	private final List<Map<String ,Object>> m_internalWindows = new ArrayList<>();
	private final List<Map<String ,Object>> m_internalWallsWithNBuild = new ArrayList<>();
	private final List<Map<String ,Object>> m_internalRoofsWithNBuild = new ArrayList<>();
	private final List<Map<String ,Object>> m_internalFloorsWithNBuild = new ArrayList<>();
	private final List<Map<String ,Object>> m_internalLTB = new ArrayList<>();
	/**
	 * Soil lists: wall rows use Ubw keys and floor rows use Ubf keys. Floors are split by whether
	 * the soil data marks a cave pavement.
	 */
	private final List<Map<String ,Object>> m_withSoilWalls = new ArrayList<>();
	private final List<Map<String ,Object>> m_withSoilUnderFloors = new ArrayList<>();
	private final List<Map<String ,Object>> m_withSoilUpperFloors = new ArrayList<>();
	
	private int m_calculationType = 0;
	private Unit m_unit=null;
	/**
	 * Multiplier for the reference area of external vertical surroundings other than doors. It
	 * stays 1 unless the constructor recalculates it.
	 */
	private double m_ewallsFactor=1;
	/**
	 * Multiplier for the reference area of every external window. It stays 1 unless the
	 * constructor recalculates it.
	 */
	private double m_ewindowsFactor=1;

	/* methods */	
	
	/** Constructor
	 \param Unit $Unit Unit with REH project
	 */
	public SheetA(Unit _unit) { 
		// Every builder reads this unit again, so it must not be null.
		m_unit = _unit;
		// Example: unit area 100, window area 30 and external vertical area 200 give super_area
		// 10, a windows factor of 1 - 10/30 = 0.6667 and a walls factor of 1 + 10/200 = 1.05.
		if (m_unit.getWindowPercentageArea(false)>20){
			double windowArea = _unit.getExternalWindowsArea();
			double surrArea = _unit.getExternalVerticalSurroundingsArea();			
			// This is the window area above 20 % of the unit area. The windows factor removes it
			// from the window reference area, and the walls factor adds the same amount to
			// surrArea.
			double super_area = windowArea -  _unit.getArea()*0.2;
			m_ewindowsFactor = 1.0 - (super_area)/windowArea;
			m_ewallsFactor = 1.0 + (super_area)/surrArea;			
		}		
	}
	/** Method for creating the sheet lists for the given calculation type.
	 \param $aCalculationType Calculation type
	 */
	public void createSheet(int aCalculationType)  	     
	{
		// The seven builders fill separate lists and share only the unit and the two factors, so
		// their order does not change any result.
		m_calculationType = aCalculationType;
		createExternalOpaqueElements();
		createExternalWindowElements();
		createExternalLTBElements();
		createInternalOpaqueElements();
		createInternalWindowElements();
		createInternalLTBElements();
		createWithSoilElements();
	}
	
	/*
	 External opaque elements
	 */
	private void createExternalOpaqueElements() {
		// Rounding precision for every product stored below, read from the global preferences with
		// 4 as the fallback.
		int decPlaces = Globals.pref.getIntegerPreference(  "GENERAL_DECPLACE", 4);
		// When this project flag is set, blind boxes are tabulated by createInternalOpaqueElements
		// instead, so they are skipped here.
		boolean blindBoxIsDefaultInternal = m_unit.getProject().getBoolVar("BLIND_BOX_IS_WITH_ENU", false);
		List<Surrounding> surr_lst = m_unit.getSurroundingLst();
		for (Surrounding surr : surr_lst) {
			// A surrounding with no solution, zero area or an empty name produces no row.
			if ((surr.getSolution() == null) || (surr.getArea() == 0) || surr.getName().isEmpty()) {
				continue;
			}			
			SurroundingPlacePosEn s_pos = surr.getPosition();
			SurroundingPlaceTypeEn s_pt = surr.getPlaceType();
			// Soil-contact surroundings are tabulated only by createWithSoilElements, so they stay
			// out of the external lists.
			if ( surr.isWithSoilElement() || 
				 ((surr.getType() == SurroundingTypeEn.BLIND_BOX) && blindBoxIsDefaultInternal)) {
				continue;
			} 
			if ( s_pos != SurroundingPlacePosEn.EXTERNAL ) {
				// internal surroundings
				continue;
			}
			Map<String ,Object> surr_def = new HashMap<>();
			surr_def.put("name", surr.getName());
			// Only vertical rows carry an orientation key; floor and roof rows have none.
			if (s_pt == SurroundingPlaceTypeEn.VERTICAL) {
			    surr_def.put("orientation", surr.getOrientation() );
			}
			// The area is looked up in the unit by surrounding name rather than taken from
			// surr.getArea().
			double v1 = m_unit.getSurroundingFinalArea(surr.getName());  		
			double v1ref = v1;
			// Every external vertical surrounding except doors gets the walls factor, including
			// beams, columns and blind boxes. For example, A 10 with factor 1.05 gives Aref 10.5.
			if ((surr.getPosition() == SurroundingPlacePosEn.EXTERNAL) && 
					(surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL) && 
					(surr.getType() != SurroundingTypeEn.DOOR) )	{
				v1ref = v1*m_ewallsFactor;
			}
			// The reference U comes from the Calc lookup. Windows, bridges and soil elements use
			// the Base lookup instead.
			double uref = DL118RefereceValues.getElementRehCalcReferenceValue(surr);
			double v2= 0;		
			if ( surr.getSolution() != null) {
				v2 = surr.getCalculationU();   
			}
			// etype lets the wall, door and TB totals split the mixed walls list: DOOR for doors,
			// TB for beams, columns and blind boxes, and WALL for anything else.
			String type="WALL";
			if ( surr.getType() == SurroundingTypeEn.DOOR ) {
				type = "DOOR";
			} else if (( surr.getType() == SurroundingTypeEn.BEAM ) || 
						( surr.getType() == SurroundingTypeEn.COLUMN) ||
						( surr.getType() == SurroundingTypeEn.BLIND_BOX) ) {
				type = "TB";
			}
			surr_def.put("A", v1);
			surr_def.put("etype", type);
			surr_def.put("Aref", v1ref);
			surr_def.put("U", v2);
			// Each product is rounded per row before summing, so totals are sums of rounded
			// values. For example, A 10 and U 0.5 give U.A 5.0, and Aref 10.5 with Uref 0.4 gives
			// Uref.Aref 4.2.
			surr_def.put("U.A", (DMath.roundf(v1*v2,decPlaces)));
			surr_def.put("Uref", uref);
			surr_def.put("Uref.Aref", (DMath.roundf(v1ref*uref,decPlaces)));
			// Vertical rows go to walls, lower horizontal rows go to floors, and every other place
			// type goes to roofs.
			if (s_pt == SurroundingPlaceTypeEn.VERTICAL) {
				m_externalWalls.add(surr_def);
				continue;
			}
			if (s_pt == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
				m_externalFloors.add(surr_def);
				continue;
			}
			m_externalRoofs.add(surr_def);
			
		}
	}
	/* 
	   External thermal bridges
	 */
	private void createExternalLTBElements() {
		int decPlaces = Globals.pref.getIntegerPreference(  "GENERAL_DECPLACE", 4);
		List<LinearThermalBridge> ltb_lst = m_unit.getTLBridgeLst();
		for (LinearThermalBridge tb : ltb_lst) {
			// A bridge with no unheated place counts as external. createInternalLTBElements takes
			// the rest, so each bridge lands in exactly one of the two lists.
			if (tb.getNotHPlace() == null) {
				Map<String ,Object> tb_def = new HashMap<>();
				tb_def.put("name", tb.getName());
				double v1  = tb.gettBridgeLength();    
				double v2 = tb.getPsiValue(true);
				// A bridge with no type is labelled with the literal string NULL.
				String name = "NULL";
				if (tb.getType() != null) {
					 name = tb.getType().toName();
				}
				tb_def.put("type", name);
				tb_def.put("B", v1);
				tb_def.put("psi", v2);
				// Example: length 5 with psi 0.6 gives psi.B 3.0. No area factor applies to
				// bridges.
				tb_def.put("psi.B", Double.valueOf(DMath.roundf(v1*v2,  decPlaces)));
				double psiref = DL118RefereceValues.getElementRehBaseReferenceValue(tb);
				tb_def.put("psiref", psiref);
				tb_def.put("psiref.B", Double.valueOf(DMath.roundf(v1*psiref, decPlaces)));
				m_externalLTB.add(tb_def);
			}
		}
	}
	
	/*
	External windows and doors
	 */
	private void createExternalWindowElements() 		{

		int decPlaces = Globals.pref.getIntegerPreference(  "GENERAL_DECPLACE", 4);
		List<Window> win_lst = m_unit.getWindows();
		
		for (Window win : win_lst) {
			SurroundingPlacePosEn s_pos = win.getPosition();
			// Only windows with a solution and an EXTERNAL position are tabulated here; INTERNAL
			// ones go to createInternalWindowElements.
			if ((win.getSolution() == null) || (s_pos != SurroundingPlacePosEn.EXTERNAL)){
				continue;
			}
			Map<String ,Object> win_def = new HashMap<>();
			win_def.put("name", win.getName());
			win_def.put("orientation", win.getOrientation(false) );
			double v1 = win.getArea();
			double v1ref = v1;
			// Each external window gets the windows factor. For example, A 3 with factor 0.6667
			// gives Aref 2.0.
			if (win.getPosition() == SurroundingPlacePosEn.EXTERNAL) {
				v1ref =  v1*m_ewindowsFactor;
			}
			double v2 = 0;		
			if ( win.getSolution() != null) {
				v2 = win.getUwdn();  
			}			
			win_def.put("A", v1);
			win_def.put("Aref", v1ref);
			win_def.put("U", v2);
			win_def.put("U.A", (DMath.roundf(v1*v2,decPlaces)));
			double uref = DL118RefereceValues.getElementRehBaseReferenceValue(win);
			win_def.put("Uref", uref);
			win_def.put("Uref.Aref", (DMath.roundf(v1ref*uref,decPlaces)));
			m_externalWindows.add(win_def);
		}

	}
	/**
	 * Sums U.A over walls, roofs and floors. The walls list also holds door and TB rows, so they
	 * are included here, unlike in getExternalWallsTotalUA.
	 */
	public double getExternalOpaqueElementsTotalUA() {
		double vt = 0;
		for (Map<String ,Object> item : m_externalWalls) {
			vt += (Double) item.get("U.A");
		}
		for (Map<String ,Object> item : m_externalRoofs) {
			vt += (Double) item.get("U.A");
		}
		for (Map<String ,Object> item : m_externalFloors) {
			vt += (Double) item.get("U.A");
		}
		return vt;
	}

	/** Total U.A value of the external walls (doors and FTB elements excluded)
	*/
	public double getExternalWallsTotalUA(){
		double vt = 0;
		for (Map<String ,Object> item : m_externalWalls) {
			// Only WALL rows count here. The door and FTB totals below take the DOOR and TB rows
			// of the same list, so the three add up to the walls list total.
			if (((String)item.get("etype")).equals("WALL")) {
				vt += (double) item.get("U.A");
			}
		}
		return vt;
	}
	
	public double getExternalDoorsTotalUA(){
		double vt = 0;
		for (Map<String ,Object> item : m_externalWalls) {
			if (((String)item.get("etype")).equals("DOOR")) {
				vt += (double) item.get("U.A");
			}
		}
		return vt;
	}
	
	public double getExternalFTBsTotalUA(){
		double vt = 0;
		for (Map<String ,Object> item : m_externalWalls) {
			if (((String)item.get("etype")).equals("TB")) {
				vt += (double) item.get("U.A");
			}
		}
		return vt;
	}
	
	/**
	 * total external roof UA 
	 * @return UA value
	 */
	public double getExternalRoofsTotalUA(){
		double vt = 0;
		for (Map<String ,Object> item : m_externalRoofs) {
			vt += (double) item.get("U.A");
		}
		return vt;
	}
	
	/**
	 * total external floor UA 
	 * @return UA value
	 */
	public double getExternalFloorsTotalUA(){
		double vt = 0;
		for (Map<String ,Object> item : m_externalFloors) {
			vt += (double) item.get("U.A");
		}
		return vt;
	}	
	
	/**
	 * Reference version of getExternalOpaqueElementsTotalUA. Uref.Aref already includes the walls
	 * factor.
	 */
	public double getExternalOpaqueElementsTotalUAref() {
		double vt = 0;
		for (Map<String ,Object> item : m_externalWalls) {
			vt += (double) item.get("Uref.Aref");
		}
		for (Map<String ,Object> item : m_externalRoofs) {
			vt += (double) item.get("Uref.Aref");
		}
		for (Map<String ,Object> item : m_externalFloors) {
			vt += (double) item.get("Uref.Aref");
		}
		return vt;		
	}
	
	public double getExternalWindowElementsTotalUA() {
		double vt = 0;
		for (Map<String ,Object> item : m_externalWindows) {
			vt += (double) item.get("U.A");
		}
		return vt;		
	}
	public double getExternalWindowElementsTotalUAref() {
		double vt = 0;
		for (Map<String ,Object> item : m_externalWindows) {
			vt += (double) item.get("Uref.Aref");
		}
		return vt;		
	}

	/**
	 * Bridge rows have no etype, so every row counts.
	 */
	public double getExternalLTBElementsTotalPsiB() {
		double vt = 0;
		for (Map<String ,Object> item : m_externalLTB) {
			vt += (double) item.get("psi.B");
		}
		return vt;		
	}
	
	public double getExternalLTBElementsTotalPsiBref() {
		double vt = 0;
		for (Map<String ,Object> item : m_externalLTB) {
			vt += (double) item.get("psiref.B");
		}
		return vt;		
	}	

	/**
	 Get total heat losses coefficient trough the external constructions (HElement in REH)
	 \retval double Entire HTC of the unit trough external envelope
	 */
	public double getHext()
	{
		// External total = opaque rows (walls with their door and TB rows, roofs, floors) +
		// external windows + external bridges.
		double vt = 0;
		vt += getExternalOpaqueElementsTotalUA();
		vt += getExternalWindowElementsTotalUA();
		vt += getExternalLTBElementsTotalPsiB();
		return vt;
	}
	
	/**
	 * Each category wrapper returns one sub-total. getHextWalls leaves out the door and TB rows,
	 * which getHextDoors and getHextFTB return.
	 */
	public double getHextRoofs()
	{
		double vt = 0;
		vt += getExternalRoofsTotalUA();
		return vt;
	}	
	public double getHextWalls()
	{
		double vt = 0;
		vt += getExternalWallsTotalUA();
		return vt;
	}
	public double getHextFloors()
	{
		double vt = 0;
		vt += getExternalFloorsTotalUA();
		return vt;
	}
	public double getHextDoors()
	{
		double vt = 0;
		vt += getExternalDoorsTotalUA();
		return vt;
	}
	public double getHextFTB()
	{
		double vt = 0;
		vt += getExternalFTBsTotalUA();
		return vt;
	}
	
	
	/**
	 Get total reference heat losses coefficient trough the external constructions  (worst case) (used for DL118 sheets)
	 \retval double
	 */
	public double getHextref()
	{
		// Same three parts as getHext but built from the reference products, so only this total is
		// affected by the two area factors.
		double vt = 0;
		vt += getExternalOpaqueElementsTotalUAref();
		vt += getExternalWindowElementsTotalUAref();
		vt += getExternalLTBElementsTotalPsiBref();
		return vt;
	}
	
	

	/*
	  Internal opaque elements
	  
	 */
	private void createInternalOpaqueElements() {
		int decPlaces = Globals.pref.getIntegerPreference(  "GENERAL_DECPLACE", 4);
		boolean blindBoxIsDefaultInternal = m_unit.getProject().getBoolVar("BLIND_BOX_IS_WITH_ENU", false);
		List<Surrounding> surr_lst = m_unit.getSurroundingLst();
		for (Surrounding surr : surr_lst) {
			SurroundingPlacePosEn s_pos = surr.getPosition();
			SurroundingPlaceTypeEn s_pt = surr.getPlaceType();
			// Only a missing solution excludes a surrounding here. Unlike in the external builder,
			// zero-area and unnamed surroundings are kept.
			if (surr.getSolution() == null) {
				continue;
			}
			boolean isInternal = false;
			// An INTERNAL surrounding counts only when it faces a not-heated place. When the flag
			// is set, any blind box is added as well, whatever its position.
			if ( (s_pos == SurroundingPlacePosEn.INTERNAL)
					&& (surr.getNotHeatedPlace() != null)) {
				isInternal=true;
			}     
			if ((surr.getType() == SurroundingTypeEn.BLIND_BOX) &&
				 blindBoxIsDefaultInternal) {
				isInternal = true;
			}
			if (isInternal) {
				Map<String ,Object> surr_def = new HashMap<>();
				surr_def.put("name", surr.getName());
				double v1 = m_unit.getSurroundingFinalArea(surr.getName());
				double v2 = 0; 
				v2 = surr.getCalculationU();
				String type="WALL";
				if ( surr.getType() == SurroundingTypeEn.DOOR ) {
					type = "DOOR";
				} else if (( surr.getType() == SurroundingTypeEn.BEAM ) || 
							( surr.getType() == SurroundingTypeEn.COLUMN) || 
							( surr.getType() == SurroundingTypeEn.BLIND_BOX) 
						) {
					type = "TB";
				}
				// btr falls back to 1.0 when there is no not-heated place. That happens only for
				// blind boxes admitted by the flag, so their loss counts in full.
				double btr_val = 1.0;
				if ( surr.getNotHeatedPlace() != null) {
					btr_val = surr.getNotHeatedPlace().getBtr();				
				}
				surr_def.put("A", v1);
				surr_def.put("etype", type);
				surr_def.put("U", v2);
				surr_def.put("btr", btr_val);
				// Example: A 12, U 1.0 and btr 0.7 give U.A.btr 8.4. The reference product uses
				// the same A and btr with Uref; internal rows get no area factor.
				surr_def.put("U.A.btr", DMath.roundf(v1*v2*btr_val, decPlaces));
				double uref = DL118RefereceValues.getElementRehCalcReferenceValue(surr);
				surr_def.put("Uref", uref);
				surr_def.put("Uref.A.btr", DMath.roundf(v1*uref*btr_val, decPlaces));
				// Rows facing an adjacent building go to the WithNBuild lists, split by place type
				// as in the external builder. getHadj sums them and getHenu does not.
				if ((surr.getNotHeatedPlace() != null) &&
					(surr.getNotHeatedPlace().getBtrSpaceType() == NHDSpaceTypeEn.ADJACENT_BUILDING)) {
					if (s_pt == SurroundingPlaceTypeEn.VERTICAL) {
						m_internalWallsWithNBuild.add(surr_def);
						continue;
					}
					if (s_pt == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
						m_internalFloorsWithNBuild.add(surr_def);
						continue;
					}
					m_internalRoofsWithNBuild.add(surr_def);
					continue;				
					
				}
				if (s_pt == SurroundingPlaceTypeEn.VERTICAL) {
					m_internalWalls.add(surr_def);
					continue;
				}
				if (s_pt == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
					m_internalFloors.add(surr_def);
					continue;
				}
				m_internalRoofs.add(surr_def);
				
			}
		}		
	}
	
	/* Internal windows and doors
	 */
	private void createInternalWindowElements() {
		int decPlaces = Globals.pref.getIntegerPreference(  "GENERAL_DECPLACE", 4);
		List<Window> win_lst = m_unit.getWindows();
		
		for (Window win : win_lst) {
			SurroundingPlacePosEn s_pos = win.getPosition();
			// Only INTERNAL windows with a solution are tabulated.
			if ((win.getSolution() == null) || (s_pos != SurroundingPlacePosEn.INTERNAL)){
				continue;
			}
			Map<String ,Object> win_def = new HashMap<>();
			win_def.put("name", win.getName());
			double v1 = win.getArea();
			double v2 = 0;		
			if ( win.getSolution() != null) {
				v2 = win.getUwdn();  
			}
			// Unlike internal opaque rows, btr falls back to 0 here, so a window with no
			// not-heated place adds nothing to either product.
			double btr_val = 0;
			if ( win.getNotHeatedPlace() != null) {
				btr_val = win.getNotHeatedPlace().getBtr();
			}
			win_def.put("A", v1);
			win_def.put("U", v2);
			win_def.put("btr", btr_val);
			// Example: A 2, U 2.5 and btr 0.5 give U.A.btr 2.5.
			win_def.put("U.A.btr", DMath.roundf(v1*v2*btr_val,  decPlaces));
			double uref = DL118RefereceValues.getElementRehBaseReferenceValue(win);
			win_def.put("Uref", uref);
			win_def.put("Uref.A.btr", DMath.roundf(v1*uref*btr_val, decPlaces));
			m_internalWindows.add(win_def);
		}
	}
	/* 
	   Internal thermal bridges
	 */
	private void createInternalLTBElements() {
		int decPlaces = Globals.pref.getIntegerPreference(  "GENERAL_DECPLACE", 4);
		List<LinearThermalBridge> ltb_lst = m_unit.getTLBridgeLst();
		for (LinearThermalBridge tb : ltb_lst) {
			// Only bridges tied to a not-heated place are taken, the ones
			// createExternalLTBElements skips.
			if (tb.getNotHPlace() != null) {
				Map<String ,Object> tb_def = new HashMap<>();
				tb_def.put("name", tb.getName());
				double v1  = tb.gettBridgeLength();    
				double v2 = tb.getPsiValue(true);
				// The check above guarantees the not-heated place exists, so btr can be read
				// directly.
				double btr_val = tb.getNotHPlace().getBtr();
				String name = "NULL";
				if (tb.getType() != null) {
					 name = tb.getType().toName();
				}
				tb_def.put("type", name);
				tb_def.put("B", v1);
				tb_def.put("psi", v2);
				tb_def.put("btr", btr_val);
				// Example: length 4, psi 0.5 and btr 0.8 give psi.B.btr 1.6.
				tb_def.put("psi.B.btr", DMath.roundf(v1*v2*btr_val, decPlaces));
				double psiref = DL118RefereceValues.getElementRehBaseReferenceValue(tb);
				tb_def.put("psiref", psiref);
				tb_def.put("psiref.B.btr", DMath.roundf(v1*psiref*btr_val , decPlaces));
				m_internalLTB.add(tb_def);
			}
		}
	}
	
	/** Get external walls list
	*/
	public  List<Map<String ,Object>> getExternalWalls() {
		// Each list getter returns the field itself, so any change a caller makes to it alters the
		// totals computed from it.
		return m_externalWalls;
	}
	
	/** Get external roofs list
	*/
	public  List<Map<String ,Object>> getExternalRoofs() {
		return m_externalRoofs;
	}
	
	/** Get external floors list
	*/
	public  List<Map<String ,Object>> getExternalFloors() {
		return m_externalFloors;
	}
	
	/** Get external windows list
	*/
	public  List<Map<String ,Object>> getExternalWindows() {
		return m_externalWindows;
	}
	
	/** Get external LTB list
	*/
	public List<Map<String ,Object>> getExternalLTBs() {
		return m_externalLTB;
	}
	
	/** Get internal walls list
	*/
	public List<Map<String ,Object>> getInternalWalls()	{
		return m_internalWalls;
	}
	
	/** Get internal roofs list
	*/
	public List<Map<String ,Object>>  getInternalRoofs() {
		return m_internalRoofs;
	}
	
	/** Get internal floors list
	*/
	public List<Map<String ,Object>>  getInternalFloors() {
		return m_internalFloors;
	}
	
	/** Get internal windows list
	*/
	public List<Map<String ,Object>>  getInternalWindows() {
		return m_internalWindows;
	}

	public List<Map<String ,Object>>  getInternalWallsWithNBuild() {
		return m_internalWallsWithNBuild;
	}
	
	public List<Map<String ,Object>>  getInternalRoofsWithNBuild() {
		return m_internalRoofsWithNBuild;
	}
	
	public List<Map<String ,Object>>  getInternalFloorsWithNBuild() {
		return m_internalFloorsWithNBuild;
	}
	
	/** Get internal LTB elements list
	*/
	public List<Map<String ,Object>>  getInternalLTB() {
		return m_internalLTB;
	}
	
	
	/**
	 * Sums only the unheated-space lists. Adjacent-building rows are left to
	 * getInternalOpaqueElementsWNBuildTotalUA, so getHenu and getHadj do not overlap.
	 */
	public double getInternalOpaqueElementsTotalUA() {
		double vt = 0;
		for (Map<String ,Object> item : m_internalWalls){
			vt += (double) item.get("U.A.btr");
		}
		for (Map<String ,Object> item : m_internalRoofs) {
			vt += (double) item.get("U.A.btr");
		}
		for (Map<String ,Object> item : m_internalFloors) {
			vt += (double) item.get("U.A.btr");
		}
		return vt;
	}
	
	
	/** Return total HTC for internal walls, including walls to adjacent buildings
	*/
	public double getInternalWallsTotalUA(){		
		// The wall, door, TB, roof and floor totals also add the adjacent-building rows. Together
		// they equal the opaque part of getHenu plus getHadj.
		double vt = 0;
		for (Map<String ,Object> item : m_internalWalls) {
			if (((String)item.get("etype")).equals("WALL")) {
				vt += (double) item.get("U.A.btr");
			}
		}
		for (Map<String ,Object> item : m_internalWallsWithNBuild) {
			if (((String)item.get("etype")).equals("WALL")) {
				vt += (double) item.get("U.A.btr");
			}
		}		
		return vt;		
	}
	public double getInternalDoorsTotalUA(){		
		double vt = 0;
		for (Map<String ,Object> item : m_internalWalls) {
			if (((String)item.get("etype")).equals("DOOR")) {
				vt += (double) item.get("U.A.btr");
			}
		}
		for (Map<String ,Object> item : m_internalWallsWithNBuild) {
			if (((String)item.get("etype")).equals("DOOR")) {
				vt += (double) item.get("U.A.btr");
			}
		}				
		return vt;		
	}	

	public double getInternalFTBsTotalUA(){		
		double vt = 0;
		for (Map<String ,Object> item : m_internalWalls) {
			if (((String)item.get("etype")).equals("TB")) {
				vt += (double) item.get("U.A.btr");
			}
		}
		for (Map<String ,Object> item : m_internalWallsWithNBuild) {
			if (((String)item.get("etype")).equals("TB")) {
				vt += (double) item.get("U.A.btr");
			}
		}				
		return vt;		
	}

	public double getInternalRoofsTotalUA(){
		double vt = 0;
		for (Map<String ,Object> item : m_internalRoofs) {
			vt += (double) item.get("U.A.btr");
		}		
		for (Map<String ,Object> item : m_internalRoofsWithNBuild) {
			vt += (double) item.get("U.A.btr");
		}			
		return vt;
	}
	
	public double getInternalFloorsTotalUA(){
		double vt = 0;
		for (Map<String ,Object> item : m_internalFloors) {
			vt += (double) item.get("U.A.btr");
		}
		for (Map<String ,Object> item : m_internalFloorsWithNBuild) {
			vt += (double) item.get("U.A.btr");
		}			
		return vt;
	}	
	
	/**
	 * Reference version of getInternalOpaqueElementsTotalUA, over the same three lists.
	 */
	public double getInternalOpaqueElementsTotalUAref() {
		double vt = 0;
		for (Map<String ,Object> item : m_internalWalls) {
			vt += (double) item.get("Uref.A.btr");
		}
		for (Map<String ,Object> item : m_internalRoofs) {
			vt += (double) item.get("Uref.A.btr");
		}
		for (Map<String ,Object> item : m_internalFloors) {
			vt += (double) item.get("Uref.A.btr");
		}
		return vt;		
	}
	
	public double getInternalWindowElementsTotalUA() {
		double vt = 0;
		for (Map<String ,Object> item : m_internalWindows) {
			vt += (double) item.get("U.A.btr");
		}
		return vt;
	}
	public double getInternalWindowElementsTotalUAref() {
		double vt = 0;
		for (Map<String ,Object> item : m_internalWindows) {
			vt += (double) item.get("Uref.A.btr");
		}
		return vt;
	}
	public double getInternalLTBElementsTotalPsiB() {
		double vt = 0;
		for (Map<String ,Object> item : m_internalLTB) {
			vt += (double) item.get("psi.B.btr");
		}
		return vt;		
	}
	public double getInternalLTBElementsTotalPsiBref() {
		double vt = 0;
		for (Map<String ,Object> item : m_internalLTB) {
			vt += (double) item.get("psiref.B.btr");
		}
		return vt;		
	}	

	/** Get total heat losses coefficient trough the internal constructions to unheated spaces
	\retval double HTC of the unit trough internal envelope
	*/
	public double getHenu()
	{
		// Unheated-space total = opaque internal rows without adjacent buildings + internal
		// windows + internal bridges, each already weighted by btr.
		double vt = 0;
		vt += getInternalOpaqueElementsTotalUA();
		vt += getInternalWindowElementsTotalUA();
		vt += getInternalLTBElementsTotalPsiB();
		return vt;
	}
	
	/**
	 * Category wrappers for internal elements; like getInternalWallsTotalUA, they include the
	 * adjacent-building rows.
	 */
	public double getHenuWalls()
	{
		return getInternalWallsTotalUA();
	}
	
	public double getHenuFloors()
	{
		return getInternalFloorsTotalUA();
	}	
	
	public double getHenuRoofs()
	{
		return getInternalRoofsTotalUA();
	}
	
	public double getHenuDoors()
	{
		return getInternalDoorsTotalUA();
	}
	
	public double getHenuFTBs()
	{
		return getInternalFTBsTotalUA();
	}	

	
	/**
	 Get total reference heat losses coefficient trough the internal constructions (worst case)
	  \retval double
	 */
	public double getHenuref()
	{
		// Reference version of getHenu, over the same lists and the same btr weights.
		double vt = 0;
		vt += getInternalOpaqueElementsTotalUAref();
		vt += getInternalWindowElementsTotalUAref();
		vt += getInternalLTBElementsTotalPsiBref();
		return vt;
	}
	
	/**
	 Get total adjacent buildings losses
	  \retval double
	 */	
	public double getInternalOpaqueElementsWNBuildTotalUA() {
		// Sums only the three WithNBuild lists.
		double vt = 0;
		for (Map<String ,Object> item : m_internalWallsWithNBuild) {
			vt += (double) item.get("U.A.btr");
		}
		for (Map<String ,Object> item : m_internalRoofsWithNBuild) {
			vt += (double) item.get("U.A.btr");
		}
		for (Map<String ,Object> item : m_internalFloorsWithNBuild) {
			vt += (double) item.get("U.A.btr");
		}		
		return vt;
	}
	
	/**
	 Get total reference heat losses coefficient trough the constructions to adjacent buildings
	  \retval double
	 */	
	public double getInternalOpaqueElementsWNBuildTotalUAref() {
		double vt = 0;
		for (Map<String ,Object> item : m_internalWallsWithNBuild) {
			vt += (double) item.get("Uref.A.btr");
		}
		for (Map<String ,Object> item : m_internalRoofsWithNBuild) {
			vt += (double) item.get("Uref.A.btr");
		}
		for (Map<String ,Object> item : m_internalFloorsWithNBuild) {
			vt += (double) item.get("Uref.A.btr");
		}				
		return vt;
	}	
	
	/** Get total heat losses coefficient trough
	 * the internal constructions to adjacent buildings (REH HhadjN)
	 * \retval double 
	 */
	public double getHadj()
	{
		// The adjacent-building total holds only opaque rows. Windows and bridges are never routed
		// to the WithNBuild lists and count in getHenu instead.
		double vt = 0;
		vt += getInternalOpaqueElementsWNBuildTotalUA();
		return vt;
	}
	/**
	 Get total reference heat losses coefficient trough the constructions to adjacent buildings
	 \retval double
	 */
	public double getHadjref()
	{
		double vt = 0;
		vt += getInternalOpaqueElementsWNBuildTotalUAref();
		return vt;
	}

	/* 
	  constructions with soil contact
	 */
	private void createWithSoilElements() {
		int decPlaces = Globals.pref.getIntegerPreference(  "GENERAL_DECPLACE", 4);
		List<Surrounding> surr_lst = m_unit.getSurroundingLst();
		for (Surrounding surr : surr_lst) {
			SurroundingPlaceTypeEn s_pt = surr.getPlaceType();
			// Only surroundings flagged as soil elements are handled, and no solution, area or
			// name filter applies.
			if ( surr.isWithSoilElement()) { // is considered
				Map<String, Object> tb_def = new HashMap<>();
				tb_def.put("name", surr.getName());
				ISO13370Object soilObject = surr.getWithSoilData();
				// Without soil data the row map is built but never stored, so that element appears
				// in no list.
				if (soilObject != null) {
					if (s_pt == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
						// The area is surr.getArea() rounded, not the unit's final area used by
						// the other builders.
						double v1  = surr.getArea();
						double v2 = soilObject.getUbf();
						tb_def.put("A", DMath.roundf(v1, decPlaces));
						tb_def.put("Ubf", v2);
						// Example: A 50 and Ubf 0.4 give Ubf.A 20.0.
						tb_def.put("Ubf.A", DMath.roundf(v1*v2, decPlaces));
						double Uref = DL118RefereceValues.getElementRehBaseReferenceValue(surr);
						tb_def.put("Ubfref", Uref);
						tb_def.put("Ubfref.A", DMath.roundf(v1*Uref,decPlaces));
						// Floors marked as cave pavement go to the under-floors list; all other
						// soil floors go to the upper-floors list.
						if (soilObject.isCavePavement()) {
							m_withSoilUnderFloors.add(tb_def);
						} else {
							m_withSoilUpperFloors.add(tb_def);
						}
						continue;
					}
					// Vertical soil walls use Ubw keys. A soil element with any other place type
					// is not stored.
					if (s_pt == SurroundingPlaceTypeEn.VERTICAL) {
						double v1  = surr.getArea();
						double v2 = soilObject.getUbw();
						tb_def.put("A", DMath.roundf(v1, decPlaces));
						tb_def.put("Ubw", v2);
						tb_def.put("Ubw.A", DMath.roundf(v1*v2, decPlaces));
						double Uref = DL118RefereceValues.getElementRehBaseReferenceValue(surr);
						tb_def.put("Ubwref", Uref);
						tb_def.put("Ubwref.A", DMath.roundf(v1*Uref,decPlaces));						
						m_withSoilWalls.add(tb_def);
					}
					
				}
			}
		}		
	}
	/**
	 * Each soil total reads its list's own key: Ubw.A for walls and Ubf.A for both floor lists.
	 */
	public double getWithSoilWallsElementsTotal() {
		double vt = 0;
		for (Map<String ,Object> item : m_withSoilWalls) {
			vt += (double) item.get("Ubw.A");
		}
		return vt;		
	}
	
	public double getWithSoilWallsElementsTotalref() {
		double vt = 0;
		for (Map<String ,Object> item : m_withSoilWalls) {
			vt += (double) item.get("Ubwref.A");
		}
		return vt;		
	}	
	
	public double getWithSoilUnderFloorsElementsTotal() {
		double vt = 0;
		for (Map<String ,Object> item : m_withSoilUnderFloors) {
			vt += (double) item.get("Ubf.A");
		}
		return vt;		
	}
	
	public double getWithSoilUnderFloorsElementsTotalref() {
		double vt = 0;
		for (Map<String ,Object> item : m_withSoilUnderFloors) {
			vt += (double) item.get("Ubfref.A");
		}
		return vt;		
	}	

	public double getWithSoilUpperFloorsElementsTotal() {
		double vt = 0;
		for (Map<String ,Object> item : m_withSoilUpperFloors) {
			vt += (double) item.get("Ubf.A");
		}
		return vt;		
	}
	
	public double getWithSoilUpperFloorsElementsTotalref() {
		double vt = 0;
		for (Map<String ,Object> item : m_withSoilUpperFloors) {
			vt += (double) item.get("Ubfref.A");
		}
		return vt;		
	}	
	/** Get the walls with soil data
	 */
	public List<Map<String ,Object>> getWithSoilWalls() {
		return m_withSoilWalls;
	}
	
	/** Get the underfloors with soil data
	 */
	public List<Map<String ,Object>>  getWithSoilUnderFloors() {
		return m_withSoilUnderFloors;
	}
	
	/** Get the upperfloors (cellars) with soil data
	 */
	public List<Map<String ,Object>>  getWithSoilUpperFloors()		{
		return m_withSoilUpperFloors;
	}	
	
	/**
	 Get total heat losses coefficient trough the constructions with soil
	  \retval double
	 */
	public double getHecs()
	{
		// Soil total = soil walls + both floor lists.
		double vt = 0;
		vt += getWithSoilWallsElementsTotal();
		vt += getWithSoilUnderFloorsElementsTotal();
		vt += getWithSoilUpperFloorsElementsTotal();
		return vt;	
	}
	
	public double getHecsWalls()
	{
		return getWithSoilWallsElementsTotal();
	}	
	/**
	 * Combines the under-floor and upper-floor lists.
	 */
	public double getHecsFloors()
	{
		double vt = 0;
		vt += getWithSoilUnderFloorsElementsTotal();
		vt += getWithSoilUpperFloorsElementsTotal();
		return vt;
	}
	
	/**
	 Get total reference heat losses coefficient trough the constructions with soil
	  \retval double
	 */
	public double getHecsref()
	{
		double vt = 0;
		vt += getWithSoilWallsElementsTotalref();
		vt += getWithSoilUnderFloorsElementsTotalref();
		vt += getWithSoilUpperFloorsElementsTotalref();	
		return vt;	
	}	
	
	/** Method calculates the total HTC of the building: total HTC =  ext + int.unheated + int.adjacent + with soil \n
	 Values are calculated using getHext(), getHenu(), getHadj(), getHecs() \n
	 \return double Total HTC
	 */
	public double getHtri() {
		// Example: external 120, unheated 30, adjacent 10 and soil 20 give 180.
		double vt = 0;
		vt += getHext();
		vt += getHenu();
		vt += getHadj();
		vt += getHecs();
		return vt;
	}
	
	/** Method calculates the total HTC of the building without adjacent buildings: total HTC =  ext + int.unheated + with soil \n
	 Values are calculated using getHext(), getHenu(), getHecs() \f$[\frac{W}{K}]\f$
	 \return double Total HTC without adjacent buildings
	 */
	public double getHtrv() 
	{
		// Same as getHtri without getHadj; with the numbers above it gives 170.
		double vt = 0;
		vt += getHext();
		vt += getHenu();
		vt += getHecs();
		return vt;
	}
	public double getHtrref() 
	{
		// Reference total over all four groups, including adjacent buildings as getHtri does.
		double vt = 0;
		vt += getHextref();
		vt += getHenuref();
		vt += getHadjref();
		vt += getHecsref();
		return vt;
	}	
}
