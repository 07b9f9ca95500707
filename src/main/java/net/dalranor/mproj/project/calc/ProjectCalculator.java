/*
 * Builds and keeps the calculation sheets for one unit, all in a single map keyed by strings.
 * createREHSheets makes seven sheets in a fixed order, A to G. E, F and G are handed the shared
 * map before their createSheet call, when the earlier sheets are already in it. createRECSSheets
 * stores a BaseCalculations and the SheetFC it returns. The getters only cast map lookups, so each
 * returns null until its create method has run.
 */
package net.dalranor.mproj.project.calc;

import java.util.HashMap;
import java.util.Map;

import net.dalranor.mproj.improvements.ImprovementKernel;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.recs.SheetFC;
import net.dalranor.mproj.project.calc.reh.SheetA;
import net.dalranor.mproj.project.calc.reh.SheetB;
import net.dalranor.mproj.project.calc.reh.SheetC;
import net.dalranor.mproj.project.calc.reh.SheetD;
import net.dalranor.mproj.project.calc.reh.SheetE;
import net.dalranor.mproj.project.calc.reh.SheetF;
import net.dalranor.mproj.project.calc.reh.SheetG;
import net.dalranor.utils.EUserException;

public class ProjectCalculator {	

	/**
	 * Static, so the count is shared by every instance and is only used in the console line below.
	 */
	static int mNrcalc = 0;
	
	/*
	 * Configuration of the calculation
	 */
	public boolean mCalculateRECS = true;

	// The unit to calculate
	public Unit mUnit = null;
	
	/**
	 * REH sheets and RECS results share this map, so creating one family leaves the other family's
	 * entries in place.
	 */
	private final Map<String, Object> mSheets = new HashMap<String, Object>();
	
	/**
	 * Passed to every REH createSheet call, so it must be set before createREHSheets to take
	 * effect.
	 */
	public int mCalculationType = 0;
	
	/**
	 * Stays null until calculateImprovementsReductionPotential runs.
	 */
	public ImprovementKernel.UnitREHEnergyReductionPotentialReport mReductionPotentialReport = null;
	
	/**
	 * Calling this again replaces all seven entries; the last sheets built win.
	 */
	public void createREHSheets(Unit aUnit){
		mUnit = aUnit;
		SheetA sheeta = new SheetA(aUnit);
		sheeta.createSheet(mCalculationType);
		mSheets.put("FC.A", sheeta);
		
		SheetB sheetb = new SheetB(aUnit);
		sheetb.createSheet(mCalculationType);
		mSheets.put("FC.B", sheetb);
		
		SheetC sheetc = new SheetC(aUnit);
		sheetc.createSheet(mCalculationType);
		mSheets.put("FC.C", sheetc);
		
		SheetD sheetd = new SheetD(aUnit);
		sheetd.createSheet(mCalculationType);
		mSheets.put("FC.D", sheetd);
		
		SheetE sheete = new SheetE(aUnit);
		// At this point the map holds FC.A to FC.D; F also sees FC.E and G sees FC.F.
		sheete.setSheets(mSheets);
		sheete.createSheet(mCalculationType);
		mSheets.put("FC.E", sheete);
		
		SheetF sheetf = new SheetF(aUnit);
		sheetf.setSheets(mSheets);
		sheetf.createSheet(mCalculationType);
		mSheets.put("FC.F", sheetf);
		
		SheetG sheetg = new SheetG(aUnit);
		sheetg.setSheets(mSheets);
		sheetg.createSheet(mCalculationType);
		mSheets.put("FC.G", sheetg);
	}	
	
	public SheetA getSheetA(){
		// Returns null before createREHSheets has run; the other REH getters behave the same way.
		return (SheetA)mSheets.get("FC.A");
	}
	
	public SheetB getSheetB(){
		return (SheetB)mSheets.get("FC.B");
	}
	
	public SheetC getSheetC(){
		return (SheetC)mSheets.get("FC.C");
	}
	
	public SheetD getSheetD(){
		return (SheetD)mSheets.get("FC.D");
	}
	
	public SheetE getSheetE(){
		return (SheetE)mSheets.get("FC.E");
	}
	
	public SheetF getSheetF(){
		return (SheetF)mSheets.get("FC.F");
	}
	
	public SheetG getSheetG(){
		return (SheetG)mSheets.get("FC.G");
	}
	
	public void calculateImprovementsReductionPotential(){
		// Uses mUnit, the unit of the last sheets created.
		mReductionPotentialReport = ImprovementKernel.getUnitREHSurroundingsReductionReport(mUnit);
	}
	
	// RECS
	public void createRECSSheets(Unit aUnit){
		// Counted before init, so failed runs are numbered too.
		mNrcalc++;
		System.out.println("Calculation nº >"+mNrcalc);
		mUnit = aUnit;
		
		// A failed init is only printed; the RECS entries are then cleared, so the getters below
		// return null.
		try{
			BaseCalculations recs_calc = new BaseCalculations();
			recs_calc.initRECSData(aUnit);
			
			// Stored only after initRECSData returns without throwing.
			mSheets.put("RECS_Calc", recs_calc);
			
			SheetFC sheetfc = recs_calc.getFc();
			
			mSheets.put("RECS_FC", sheetfc);
		}catch(EUserException ex){
			// This also drops results left by an earlier successful call, so they can't be read as
			// this unit's.
			mSheets.remove("RECS_Calc");
			mSheets.remove("RECS_FC");
			ex.printStackTrace();
		}		
	}

	public SheetFC getSheetFC() {
		return (SheetFC)mSheets.get("RECS_FC");
	}
	
	public BaseCalculations getRecsResults() {
		return (BaseCalculations)mSheets.get("RECS_Calc");
	}
}
