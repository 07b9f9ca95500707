package net.dalranor.plang.js.pt;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.improvements.ImprovementKernel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.den.UnitTypeEn;

import org.json.simple.JSONObject;

/* Javascript class Calc */
public class CalcJS
{
	private Unit mUnit = null;
	private ProjectCalculator mPcalc = null;
	
	/* constructor */
	public CalcJS (Project aProject, Unit aUnit, ProjectCalculator aPcalc)
	{
		mUnit = aUnit;
		mPcalc = aPcalc;
		// create the list of REH or RECS sheets if they were not created for this unit yet 
		if (aUnit != null && aPcalc.mUnit != aUnit )
		{
			// EHSC units get REH sheets; every other unit type gets RECS sheets.
			if (mUnit.getUnitType() == UnitTypeEn.EHSC )
				mPcalc.createREHSheets(mUnit);
			else
				mPcalc.createRECSSheets(mUnit);
				
		}
	}
	
	/* get the worksheet for a unit */
	public void especificaFraccao (FraccaoJS aUnit)
	{
		// A null fraction is ignored and the current sheets stay in place.
		if (aUnit == null)
			return;
		// The current unit is saved before the sheets are built and set active again by name
		// afterwards, so the active unit is the same after the call as before it.
		Unit back_unit = Globals.coreWorker.getCurrentUnit();
		mUnit = aUnit.getUnit();
		// create the list of REH and REC sheets 
  	if (mUnit.getUnitType() == UnitTypeEn.EHSC )
  		mPcalc.createREHSheets(mUnit);
  	else
  		mPcalc.createRECSSheets(mUnit);
  	Globals.coreWorker.setActiveUnit(back_unit.getName());
	}
	
	/* get the fraction energy class after applying improvement measures */
	public String getClasseAposMedidasMelhoria ()
	{
		return ProjectData.getFractionClassAfterImprovements(this.mUnit);
	}
	
  /* get the worksheet for envelope data */
  public SheetAJS getFCA ()
  {
    return new SheetAJS(this.mPcalc.getSheetA());
  }
  
  /* get the worksheeet for the window data just z level */
  public SheetBJS getFCB ()
  {
    return new SheetBJS(this.mPcalc.getSheetB());
  }
  
  /* get the worksheet for shading data */
  public SheetCJS getFCC ()
  {
    return new SheetCJS(this.mPcalc.getSheetC());
  }
  
  /* get the worksheet for fractions in a zone */
  public SheetDJS getFCD ()
  {
    return new SheetDJS(this.mPcalc.getSheetD());
  }
  
  /* get the worksheet for central heating services */
  public SheetEJS getFCE ()
  {
    return new SheetEJS(this.mPcalc.getSheetE());
  }
  
  /* get the worksheet for water heater */
  public SheetFJS getFCF ()
  {
    return new SheetFJS(this.mPcalc.getSheetF());
  }
  
  /* get the worksheet for ventilation */
  public SheetGJS getFCG ()
  {
    return new SheetGJS(this.mPcalc.getSheetG());
  }
  
	/* get the improvement measures potential reduction report */
	public ImprovementMeasuresPotentialReductionReportJS getRelatorioPotencialReducao ()
	{
		// The reduction potential is computed lazily, only while the calculator's report field is
		// still null.
		if (this.mPcalc.mReductionPotentialReport == null)
			this.mPcalc.calculateImprovementsReductionPotential();
		return new ImprovementMeasuresPotentialReductionReportJS(this.mPcalc.mReductionPotentialReport);
	}
	
  /* get the RECS data worksheet */
  public RecsDataJS getRecsData ()
  {
    return new RecsDataJS(this.mUnit.getRecsData());
  }
  
  /* get the RECS assessed results */
  public SheetRECSResJS getRecsRes ()
  {
    return new SheetRECSResJS(this.mPcalc.getRecsResults());
  }

	/* calculates the potential reduction of improvement measures and stores it in the unit as JSON */
  public void calcularPotencialMedidasMelhoria ()
  {
  	// Any previous JSON info is discarded on each call, so the stored report always reflects this
  	// run only.
  	mUnit.mImprovementPotentialInfo = new JSONObject();
  	// Same unit type split as the sheets: EHSC gives the REH report, anything else gives the RECS
  	// report.
  	if (this.mUnit.getUnitType() == UnitTypeEn.EHSC)
  	{
    	ImprovementKernel.UnitREHEnergyReductionPotentialReport report = ImprovementKernel.getUnitREHSurroundingsReductionReport(mUnit);
    	ImprovementKernel.reportToJson(this.mUnit.mImprovementPotentialInfo, report);
  	}
  	else
  	{
    	// create the RECS energy report
    	ImprovementKernel.UnitRECSEnergyReductionPotentialReport report = ImprovementKernel.getUnitRECSSurroundingsReductionReport(mUnit);
    	ImprovementKernel.reportToJson(this.mUnit.mImprovementPotentialInfo, report);
  	}
  }
}
