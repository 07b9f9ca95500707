/*
 * Measures how far a unit's energy figures could drop under several test modes. It stores the
 * results in report objects and exports them as JSON. Each get…Report method builds a fresh
 * ProjectCalculator and computes the unit as it stands. It then picks up the unit's global results
 * improvement measure and recomputes with test flags switched on in turn: envelope, each system,
 * then ventilation, reading one figure after every pass. The flags live on the Unit and on each
 * TechnicalSystem as shared mutable state, so each must be set before the calculation that should
 * see it and cleared afterwards. The filled report feeds reportToJson and
 * existsAnyPotentialToFulfill, which turn the stored numbers into clamped percentages through the
 * report getters.
 */
package net.dalranor.mproj.improvements;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.DMath;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Kernel to manage improvements specifics.
 * Basic operations: 
 * - get REH and RECS potential for reduction
 * - get Systems potential for improvements
 * - check if system can be improved
 * - export the reports to JSON
 * 
 * @see ImprovementMeasure
 */
public class ImprovementKernel 
{



	/**
	 * Class for results
	 *
	 */
	public static class TechnicalSystemReductionPotentialReport 
	{
		/**
		 * Display name, copied from the TechnicalSystem's m_name after its test pass; reportToJson
		 * appends one label per provided function to it.
		 */
		String mSystemName = "";
		/**
		 * The three make-flags record which functions the system's subsystems provide. Each stays
		 * false unless a matching subsystem is found, and the upgrade flags and JSON labels only
		 * count functions whose make-flag is true.
		 */
		boolean mMakesHotWater = false;
		boolean mMakesHeating = false;
		boolean mMakesCooling = false;
		/**
		 * Original efficiencies are read with the owning system's test flag off and improved ones
		 * with it on; both stay 0 for a function the system does not provide.
		 */
		double mOriginalHotWaterEfficiency = 0.0;
		double mImprovedHotWaterEfficiency = 0.0;
		double mOriginalHeatingEfficiency = 0;
		double mImprovedHeatingEfficiency = 0;
		double mOriginalCoolingEfficiency = 0;
		double mImprovedCoolingEfficiency = 0;
		/**
		 * Only the REH path fills this; the RECS path fills mUnitFinalEnergy instead, so each
		 * report kind reads just one of the two.
		 */
		double mUnitFinalNtc = 0.0; //NTC com o sistema em teste de potencial de redução
		double mUnitFinalEnergy = 0.0; //Energia final com o sistema em teste de potencial de redução
		/**
		 * Set only when a global measure and its unit exist. They are true when the matching
		 * system in the measure's virtual fraction reaches at least the improved efficiency, or
		 * when no matching system or function is found there; otherwise they keep the default
		 * false.
		 */
		boolean mSystemHotWaterWasUpgradedInImprovements = false;
		boolean mSystemHeatingWasUpgradedInImprovements = false;
		boolean mSystemCoolingWasUpgradedInImprovements = false;
		/**
		 * Object number id of the TechnicalSystem, used to find the same system in the global
		 * measure's unit; it is -1 until the report is filled.
		 */
		int mSystemId = -1; 
	}

	/**
	 * Holds REH results of one unit under four scenarios (start, global improvement measure,
	 * envelope test and ventilation test), plus one entry per tested system. The getters turn
	 * pairs of these values into percentages clamped at 0.
	 */
	public static class UnitREHEnergyReductionPotentialReport 
	{
		public double mStartNic = 0.0;
		public double mStartNvc = 0.0;
		public double mStartQa = 0.0;
		public double mStartNtc = 0.0;
		
		/**
		 * False when the unit has no global results measure. The mGlobalMeasure fields then stay
		 * 0, and the AfterImprovements getters fall back to the start-based figures.
		 */
		public boolean mExistsGlobalMeasure = false;
		
		public double mGlobalMeasureNic = 0.0;
		public double mGlobalMeasureNvc = 0.0;
		public double mGlobalMeasureQa = 0.0;		
		public double mGlobalMeasureNtc = 0.0;
		
		/**
		 * Computed with the unit's envelope test flag on; these values are the baseline for each
		 * system's potential.
		 */
		public double mEnvelopeNic = 0.0;
		public double mEnvelopeNvc = 0.0;
		public double mEnvelopeQa = 0.0;
		public double mEnvelopeNtc = 0.0;
		
		/**
		 * Ntc from the ventilation test on the unit itself and on the global measure's unit; each
		 * stays 0 when its test did not run.
		 */
		public double mVentilationStartChangeNtc = 0;
		public double mVentilationGlobalMeasureChangeNtc = 0;
		
		/**
		 * These totals add Nic, Nvc and Qa but leave Ntc out.
		 */
		public  double getStartTotal() 			{ return mStartNic + mStartNvc + mStartQa;};
		public  double getGlobalImprovementMeasureTotal() {return mGlobalMeasureNic + mGlobalMeasureNvc + mGlobalMeasureQa;};
		public  double getEnvelopeReductionTotal() 	{ return mEnvelopeNic + mEnvelopeNvc + mEnvelopeQa;};
		public  double getEnvelopeReductionPotential() 	
		{ 
			// Percent drop from the start total to the envelope total. For example, start 100 and
			// envelope 70 give (100-70)/100*100 = 30, while an envelope total of 110 gives -10,
			// which the clamp turns into 0. A zero start total makes the double division NaN or
			// infinite before DMath.roundf sees it.
			double t_start = getStartTotal();
			double r = DMath.roundf(((t_start - getEnvelopeReductionTotal())/t_start)*100,2);
			r = (r > 0.0) ? r : 0.0;
			return r;
		};

		public  double getEnvelopeReductionPotentialAfterImprovements() 	
		{ 
		  if (mExistsGlobalMeasure)
		  {
			// Same formula with the global measure total as the baseline, giving the envelope
			// reduction still left after the measure; global 80 and envelope 70 give 12.5.
			double t_start = getGlobalImprovementMeasureTotal();
			double r = DMath.roundf(((t_start - getEnvelopeReductionTotal())/t_start)*100,2);
			r = (r > 0.0) ? r : 0.0;
			return r;
		  }
		  else
		  {
			return getEnvelopeReductionPotential();
		  }
		};
		
		public  double getSystemReductionPotential(TechnicalSystemReductionPotentialReport aSystemReport) 	
		{ 
			// Uses Ntc rather than the Nic+Nvc+Qa total, and compares against the envelope Ntc
			// because each system pass runs with the envelope flag still on. Envelope Ntc 50 and
			// system Ntc 35 give 30.
			double r= DMath.roundf(((mEnvelopeNtc - aSystemReport.mUnitFinalNtc)/mEnvelopeNtc)*100,2);
			r = (r > 0.0) ? r : 0.0;
			return r;
		};

		public  double getVentilationReductionPotential() 	
		{ 
			// Baseline is the start Ntc, since the unit's own ventilation pass runs with the
			// envelope flag cleared.
			double t_ntc = mStartNtc;
			double r = DMath.roundf(((t_ntc - mVentilationStartChangeNtc)/t_ntc)*100,2);
			r = (r > 0.0) ? r : 0.0;
			return r;
		};
		
		public  double getVentilationReductionPotentialAfterImprovements() 	
		{ 
			if (mExistsGlobalMeasure)
			{
				// After improvements, the global measure Ntc is compared with the Ntc of the
				// ventilation pass on the global measure's unit.
				double t_ntc = mGlobalMeasureNtc;
			    double r = DMath.roundf(((t_ntc - mVentilationGlobalMeasureChangeNtc)/t_ntc)*100,2);
			    r = (r > 0.0) ? r : 0.0;
				return r;
			}
			else
			{
				return getVentilationReductionPotential();
			}
		};
		
		
		/**
		 * One entry per system that passed systemMayBeImproved, in the order of the unit's system
		 * list.
		 */
		public  List<TechnicalSystemReductionPotentialReport> mStartTechnicalSystems =  new ArrayList<TechnicalSystemReductionPotentialReport>(); 
	}
	
	/**
	 * RECS counterpart of the REH report. Envelope potential is measured on useful energy
	 * necessities, while system and ventilation potentials are measured on total energy
	 * consumption.
	 */
	public static class UnitRECSEnergyReductionPotentialReport 
	{
		/**
		 * Useful necessities are the sum of heating, cooling and HWS necessities, and total
		 * consumption is getTotalEnergyConsumptionIncludingDefault. Unlike the REH report, start
		 * and envelope values are stored without DMath.roundf.
		 */
		public double mStartTotalEnergyConsumption = 0.0;
		public double mStartUsefulEnergyNecessities = 0.0;
		
		public boolean mExistsGlobalMeasure = false;
		
		public double mGlobalTotalEnergyConsumption = 0.0;
		public double mGlobalUsefulEnergyNecessities = 0.0;
		
		public double mEnvelopeTotalEnergyConsumption = 0.0;
		public double mEnvelopeUsefulEnergyNecessities = 0.0;
		
		/**
		 * Total consumption from the ventilation passes, on the unit and on the global measure's
		 * unit; each stays 0 when its pass did not run.
		 */
		public double mVentilationTotalEnergyConsumption = 0.;
		public double mVentilationGlobalTotalEnergyConsumption = 0.;
		
		public double getEnvelopeReductionPotential() 	
		{ 
			// Necessities of 200 at start and 150 after the envelope test give 25; a rise clamps
			// to 0, and a zero baseline yields NaN or infinity before rounding.
			double r = DMath.roundf(((mStartUsefulEnergyNecessities - mEnvelopeUsefulEnergyNecessities)/mStartUsefulEnergyNecessities)*100,2);
			r = (r > 0.0) ? r : 0.0;
			return r;
		};

		public  double getEnvelopeReductionPotentialAfterImprovements() 	
		{ 
		  if (mExistsGlobalMeasure)
		  {
			double r = DMath.roundf(((mGlobalUsefulEnergyNecessities - mEnvelopeUsefulEnergyNecessities)/mGlobalUsefulEnergyNecessities)*100,2);
			r = (r > 0.0) ? r : 0.0;
			return r;
		  }
		  else
		  {
			return getEnvelopeReductionPotential();
		  }
		};

		public  double getSystemReductionPotential(TechnicalSystemReductionPotentialReport aSystemReport) 	
		{ 
			// Baseline is envelope total consumption because the system passes keep the envelope
			// flag on.
			double r= DMath.roundf(((mEnvelopeTotalEnergyConsumption - aSystemReport.mUnitFinalEnergy)/mEnvelopeTotalEnergyConsumption)*100,2);
			r = (r > 0.0) ? r : 0.0;
			return r;
		};

		public  double getVentilationReductionPotential() 	
		{ 
			// Unlike the REH report, the baseline here is envelope total consumption, because the
			// RECS ventilation pass keeps the envelope flag on.
			double r = DMath.roundf(((mEnvelopeTotalEnergyConsumption - mVentilationTotalEnergyConsumption)/mEnvelopeTotalEnergyConsumption)*100,2);
			r = (r > 0.0) ? r : 0.0;
			return r;
		};
		
		public  double getVentilationReductionPotentialAfterImprovements() 	
		{ 
			if (mExistsGlobalMeasure)
			{
			    // Compares the global measure total with the ventilation pass run on the global
			    // measure's unit.
			    double r = DMath.roundf(((mGlobalTotalEnergyConsumption - mVentilationGlobalTotalEnergyConsumption)/mGlobalTotalEnergyConsumption)*100,2);
			    r = (r > 0.0) ? r : 0.0;
				return r;
			}
			else
			{
				return getVentilationReductionPotential();
			}
		};
		
		public  List<TechnicalSystemReductionPotentialReport> mStartTechnicalSystems =  new ArrayList<TechnicalSystemReductionPotentialReport>(); 
	}

	
	/**
	 * Create report for a unit
	 */
	public static UnitREHEnergyReductionPotentialReport writeREHUnitSurroundingsReductionCapacity(Unit aUnit)
	{
		// Only delegates, so every side effect of the full report applies, including all
		// recalculations and any automatic global measure creation.
		UnitREHEnergyReductionPotentialReport r = getUnitREHSurroundingsReductionReport( aUnit );
		return r;
	}
	
	/**
	 * Create report for the unit - can be time consuming, as the unit sheets
	 * are recalculated for each test.
	 */
	public static UnitREHEnergyReductionPotentialReport getUnitREHSurroundingsReductionReport(Unit aUnit)
	{
		// A new calculator per call. Each createREHSheets below recomputes the whole unit, so the
		// cost grows with the number of improvable systems.
		UnitREHEnergyReductionPotentialReport r = new UnitREHEnergyReductionPotentialReport();
		ProjectCalculator calculator = new ProjectCalculator();
		calculator.createREHSheets(aUnit);
		
		// Start figures must be read before any test flag is set.
		r.mStartNic = DMath.roundf(calculator.getSheetE().getNic(),2);
		r.mStartNvc = DMath.roundf(calculator.getSheetF().getNvc(),2);
		r.mStartQa = DMath.roundf(calculator.getSheetG().getQa_Ap(),2);
		r.mStartNtc = DMath.roundf(calculator.getSheetG().getNtc(),2);
		
		ImprovementMeasure global_measure = null;
		//check for automatic creation
		if (aUnit.mIsGlobalResultsMeasureAutomatic)
		{
			// Regenerates the global results measure before the search below so that a current one
			// is found; the second argument is passed as null.
			ImprovementMeasureData.createGlobalResultsMeasure(aUnit, null);
		}

		//Recoup the original improvement measure
		for (ImprovementMeasure measure: aUnit.getImprovementMeasureLst())
		{
			//set the global improvement measure
			if ( measure.isGlobalResultsMeasure() )
			{
			  // Only the first global results measure in list order is used; createResults
			  // computes its figures before they are read.
			  global_measure = measure;
			  global_measure.createResults();
			  break;
			}
		}
		
		if (global_measure != null)
		{
			r.mGlobalMeasureNic = global_measure.getNic();
			r.mGlobalMeasureNvc = global_measure.getNvc();
			// Qa is divided by the unit area here, whereas start and envelope Qa come straight
			// from getQa_Ap; a zero area gives an infinite or NaN value.
			r.mGlobalMeasureQa = global_measure.getQa()/aUnit.getArea();
			r.mGlobalMeasureNtc = global_measure.getNtc();
			
			r.mExistsGlobalMeasure = true;
		}
		
		//set envelope potential
		aUnit.mIsTestPotentialEnvelopeReduction = true;
		calculator.createREHSheets(aUnit);
		
		r.mEnvelopeNic = DMath.roundf(calculator.getSheetE().getNic(),2);
		r.mEnvelopeNvc = DMath.roundf(calculator.getSheetF().getNvc(),2);
		r.mEnvelopeQa = DMath.roundf(calculator.getSheetG().getQa_Ap(),2);
		r.mEnvelopeNtc = DMath.roundf(calculator.getSheetG().getNtc(),2);
	
		//test all systems, one by one
		aUnit.mIsTestPotentialSystemReduction = true;
		for (TechnicalSystem ts: aUnit.mTechnicalSystemLst)
		{
			// Types 19 to 25 are skipped and get no entry in the report at all.
			if ( !systemMayBeImproved( ts.mSystemType ))
				continue;
			
			TechnicalSystemReductionPotentialReport sys_r = new TechnicalSystemReductionPotentialReport(); 
			
			for (TechnicalSystemInt stsys : ts.getSystemLst())
			{
				// Heating or cooling subsystems are cast to AirConditioningTSystem and hot water
				// ones to CHotWaterTSystem, so another class under those types would throw
				// ClassCastException. Subsystems of any other type are ignored.
				if ( (stsys.getSystemType() == TechnicalSystemTypeEn.eHEATING) ||
				     (stsys.getSystemType() == TechnicalSystemTypeEn.eCOOLING) 
				   )
				{
					AirConditioningTSystem system = (AirConditioningTSystem) stsys;
					
					if (system.isMakesHeating())
					{
						sys_r.mMakesHeating = true;
						sys_r.mOriginalHeatingEfficiency = system.getCorrectedHeatingEfficiency();
						// Reading the same getter with the owner's test flag off and then on gives
						// the original and the test efficiency. The flag is cleared right after,
						// so the next read starts from the original again.
						ts.mTestSystemPotentialReduction = true;
						sys_r.mImprovedHeatingEfficiency = system.getCorrectedHeatingEfficiency();
						ts.mTestSystemPotentialReduction = false;
					}
					
					if (system.isMakesCooling())
					{
						sys_r.mMakesCooling = true;
						sys_r.mOriginalCoolingEfficiency = system.getCorrectedCoolingEfficiency();
						ts.mTestSystemPotentialReduction = true;
						sys_r.mImprovedCoolingEfficiency = system.getCorrectedCoolingEfficiency();
						ts.mTestSystemPotentialReduction = false;
					}
				}
				else if (stsys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER)
				{
					CHotWaterTSystem system = (CHotWaterTSystem) stsys;
					sys_r.mMakesHotWater = true;
					sys_r.mOriginalHotWaterEfficiency = system.getCorrectedEfficiency();
					ts.mTestSystemPotentialReduction = true;
					sys_r.mImprovedHotWaterEfficiency = system.getCorrectedEfficiency();
					ts.mTestSystemPotentialReduction = false;
				}
			}
			
			// For this recalculation only this system is in test mode, while the unit-level
			// envelope and system flags are also on.
			ts.mTestSystemPotentialReduction = true;
			calculator.createREHSheets(aUnit);
			
			sys_r.mSystemName = ts.m_name; 
			sys_r.mUnitFinalNtc = DMath.roundf(calculator.getSheetG().getNtc(),2);
			sys_r.mSystemId = ts.getObjectNumberId();
			
			r.mStartTechnicalSystems.add(sys_r);
			
			// Cleared before the next system so that test passes do not accumulate.
			ts.mTestSystemPotentialReduction = false;
		}

		aUnit.mIsTestPotentialSystemReduction = false;
		
		if (global_measure != null)
		{
			//find the corresponding systems, and check each one of the efficiencies in the report:
			
			Unit global_measure_unit = aUnit.getProject().getFraction(global_measure.getVirtualFractionId());
		
			//if unit exists
			if (global_measure_unit != null)
			{
			  // Runs only when the global measure's virtual fraction exists in the project;
			  // otherwise the upgrade flags stay false and mVentilationGlobalMeasureChangeNtc
			  // stays 0.
			  for (TechnicalSystemReductionPotentialReport sreport: r.mStartTechnicalSystems)
			  {
				boolean makes_heating = false;
				boolean makes_cooling = false;
				boolean makes_hot_water = false;
					
				// Matches by object number id. A null result leaves all three local flags false,
				// so the defaults below mark every function upgraded.
				TechnicalSystem ts = global_measure_unit.getTechnicSystemById( sreport.mSystemId );
				if (ts != null)
				{
					for (TechnicalSystemInt stsys : ts.getSystemLst())
					{
						if ( (stsys.getSystemType() == TechnicalSystemTypeEn.eHEATING) ||
						     (stsys.getSystemType() == TechnicalSystemTypeEn.eCOOLING) 
						   )
						{
						   AirConditioningTSystem system = (AirConditioningTSystem) stsys;
						
						   // A function counts only if both this system and the tested one provide
						   // it. It is upgraded when the measure's efficiency is at least the test
						   // efficiency: 3.5 against a test value of 3.2 gives true, and 3.0 gives
						   // false. With several subsystems for one function, the last one read
						   // decides.
						   if (system.isMakesHeating() && sreport.mMakesHeating)
						   {
							 makes_heating = true;
							 double eff = system.getCorrectedHeatingEfficiency();
							 if (eff >= sreport.mImprovedHeatingEfficiency)
								sreport.mSystemHeatingWasUpgradedInImprovements = true;
							 else
								sreport.mSystemHeatingWasUpgradedInImprovements = false;
						   }
								
						   if (system.isMakesCooling() && sreport.mMakesCooling )
						   {
							 makes_cooling = true;
							 double eff = system.getCorrectedCoolingEfficiency();
							 if (eff >= sreport.mImprovedCoolingEfficiency)
								sreport.mSystemCoolingWasUpgradedInImprovements = true;
							 else
								sreport.mSystemCoolingWasUpgradedInImprovements = false;
						   }
						}
						else if (stsys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER)
						{
							if (sreport.mMakesHotWater)
							{							
							 makes_hot_water = true;
							
							 CHotWaterTSystem system = (CHotWaterTSystem) stsys;
							 double eff = system.getCorrectedEfficiency();
							 if (eff >= sreport.mImprovedHotWaterEfficiency)
								sreport.mSystemHotWaterWasUpgradedInImprovements = true;
							 else
								sreport.mSystemHotWaterWasUpgradedInImprovements = false;
							}
						}
					}
				}
				
				// A function with no counterpart in the measure's system is marked upgraded;
				// reportToJson and existsAnyPotentialToFulfill still ignore it unless its
				// make-flag is set.
				if (!makes_cooling) sreport.mSystemCoolingWasUpgradedInImprovements = true;
				if (!makes_heating) sreport.mSystemHeatingWasUpgradedInImprovements = true;
				if (!makes_hot_water) sreport.mSystemHotWaterWasUpgradedInImprovements = true;
			  }
  
			  // Ventilation pass on the global measure's unit, without setting its envelope flag;
			  // this feeds getVentilationReductionPotentialAfterImprovements.
			  global_measure_unit.mIsTestPotentialVentilationReduction = true;
			  calculator.createREHSheets(global_measure_unit);
		  		
			  r.mVentilationGlobalMeasureChangeNtc = DMath.roundf(calculator.getSheetG().getNtc(),2);
		  		
			  global_measure_unit.mIsTestPotentialVentilationReduction = false;
			}
		}
		
		
		// The envelope flag goes off before the unit's ventilation pass, which matches the start
		// Ntc baseline of getVentilationReductionPotential.
		aUnit.mIsTestPotentialEnvelopeReduction = false;
		aUnit.mIsTestPotentialVentilationReduction = true;
		calculator.createREHSheets(aUnit);
		
		r.mVentilationStartChangeNtc = DMath.roundf(calculator.getSheetG().getNtc(),2);
		
		aUnit.mIsTestPotentialVentilationReduction = false;
		
		// Recalculates once more with every test flag on the unit cleared before returning.
		calculator.createREHSheets(aUnit);
		return r;
	}

	
	/**
	 * Same sequence as the REH report, but it uses RECS results and reads necessity and total
	 * energy figures. No area division is applied to the global measure values.
	 */
	public static UnitRECSEnergyReductionPotentialReport getUnitRECSSurroundingsReductionReport(Unit aUnit)
	{
		UnitRECSEnergyReductionPotentialReport r = new UnitRECSEnergyReductionPotentialReport();
		ProjectCalculator calculator = new ProjectCalculator();
		calculator.createRECSSheets(aUnit);
		
		BaseCalculations results = calculator.getRecsResults();
		r.mStartUsefulEnergyNecessities = results.getHeatingNecc()+ results.getCoolingNecc()+ results.getHWSNecc();
		r.mStartTotalEnergyConsumption = results.getTotalEnergyConsumptionIncludingDefault();
		
		ImprovementMeasure global_measure = null;
		//check for automatic creation
		if (aUnit.mIsGlobalResultsMeasureAutomatic)
		{		
			ImprovementMeasureData.createGlobalResultsMeasure(aUnit, null);
		}

		//Recoup the original improvement measure
		for (ImprovementMeasure measure: aUnit.getImprovementMeasureLst())
		{
			//set the global improvement measure
			if ( measure.isGlobalResultsMeasure() )
			{
				global_measure = measure;
				global_measure.createResults();
				break;
			}
		}
		
		if (global_measure != null)
		{
		   // Read straight from the measure's fields after createResults.
		   r.mGlobalTotalEnergyConsumption = global_measure.mTotalEnergyConsumption;
		   r.mGlobalUsefulEnergyNecessities = global_measure.mUsefulEnergyNecessities;

		   r.mExistsGlobalMeasure = true;
		}
		
		//set envelope potential
		aUnit.mIsTestPotentialEnvelopeReduction = true;
		calculator.createRECSSheets(aUnit);
		
		results = calculator.getRecsResults();
		
		r.mEnvelopeUsefulEnergyNecessities = results.getHeatingNecc()+ results.getCoolingNecc()+ results.getHWSNecc();
		r.mEnvelopeTotalEnergyConsumption = results.getTotalEnergyConsumptionIncludingDefault();
		
		//test all systems, one by one
		aUnit.mIsTestPotentialSystemReduction = true;
		for (TechnicalSystem ts: aUnit.mTechnicalSystemLst)
		{
			if ( !systemMayBeImproved( ts.mSystemType ))
				continue;
			
			TechnicalSystemReductionPotentialReport sys_r = new TechnicalSystemReductionPotentialReport();
			for (TechnicalSystemInt stsys : ts.getSystemLst())
			{
				if ( (stsys.getSystemType() == TechnicalSystemTypeEn.eHEATING) ||
				     (stsys.getSystemType() == TechnicalSystemTypeEn.eCOOLING) 
				   )
				{
					AirConditioningTSystem system = (AirConditioningTSystem) stsys;  
					if (system.isMakesHeating())
					{
						sys_r.mMakesHeating = true;
						sys_r.mOriginalHeatingEfficiency = system.getCorrectedHeatingEfficiency();
						ts.mTestSystemPotentialReduction = true;
						sys_r.mImprovedHeatingEfficiency = system.getCorrectedHeatingEfficiency();
						ts.mTestSystemPotentialReduction = false;
					}
					
					if (system.isMakesCooling())
					{
						sys_r.mMakesCooling = true;
						sys_r.mOriginalCoolingEfficiency = system.getCorrectedCoolingEfficiency();
						ts.mTestSystemPotentialReduction = true;
						sys_r.mImprovedCoolingEfficiency = system.getCorrectedCoolingEfficiency();
						ts.mTestSystemPotentialReduction = false;
					}
				}
				else if (stsys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER)
				{
					CHotWaterTSystem system = (CHotWaterTSystem) stsys;
					sys_r.mMakesHotWater = true;
					sys_r.mOriginalHotWaterEfficiency = system.getCorrectedEfficiency();
					ts.mTestSystemPotentialReduction = true;
					sys_r.mImprovedHotWaterEfficiency = system.getCorrectedEfficiency();
					ts.mTestSystemPotentialReduction = false;
				}
			}
			
			ts.mTestSystemPotentialReduction = true;
			calculator.createRECSSheets(aUnit);
			
			sys_r.mSystemName = ts.m_name;
			
			results = calculator.getRecsResults();
			// The system result is total consumption, stored in mUnitFinalEnergy; mUnitFinalNtc
			// stays 0 in RECS reports.
			sys_r.mUnitFinalEnergy = DMath.roundf(results.getTotalEnergyConsumptionIncludingDefault(),2);
			sys_r.mSystemId = ts.getObjectNumberId();
			
			r.mStartTechnicalSystems.add(sys_r);
			
			ts.mTestSystemPotentialReduction = false;
		}

		aUnit.mIsTestPotentialSystemReduction = false;

		if (global_measure != null)
		{
			//find the corresponding systems, and check each one of the efficiencies in the report:
			
			Unit global_measure_unit = aUnit.getProject().getFraction(global_measure.getVirtualFractionId());
		
			//if unit exists
			if (global_measure_unit != null)
			{
			  for (TechnicalSystemReductionPotentialReport sreport: r.mStartTechnicalSystems)
			  {
				boolean makes_heating = false;
				boolean makes_cooling = false;
				boolean makes_hotw = false;
					
				TechnicalSystem ts = global_measure_unit.getTechnicSystemById(sreport.mSystemId);
				if (ts != null)
				{	
					for (TechnicalSystemInt stsys : ts.getSystemLst())
					{
						if ( (stsys.getSystemType() == TechnicalSystemTypeEn.eHEATING) ||
						     (stsys.getSystemType() == TechnicalSystemTypeEn.eCOOLING) 
						   )
						{
							AirConditioningTSystem system = (AirConditioningTSystem) stsys;
	
						    if (system.isMakesHeating() && sreport.mMakesHeating)
						    {
							  makes_heating = true;
							  double eff = system.getCorrectedHeatingEfficiency();
							  
							  if (eff >= sreport.mImprovedHeatingEfficiency)
								sreport.mSystemHeatingWasUpgradedInImprovements = true;
							  else
								sreport.mSystemHeatingWasUpgradedInImprovements = false;
						   }
	
						   if (system.isMakesCooling() && sreport.mMakesCooling )
						   {
							  makes_cooling = true;
							  double eff = system.getCorrectedCoolingEfficiency();
							  
							  if (eff >= sreport.mImprovedCoolingEfficiency)
								sreport.mSystemCoolingWasUpgradedInImprovements = true;
							  else
								sreport.mSystemCoolingWasUpgradedInImprovements = false;
						   }
						 }
						 else if (stsys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER)
						 {
							if (sreport.mMakesHotWater)
							{							
							  makes_hotw = true;
							
							  CHotWaterTSystem system = (CHotWaterTSystem) stsys;
							  double eff = system.getCorrectedEfficiency();
							  if (eff >= sreport.mImprovedHotWaterEfficiency)
								sreport.mSystemHotWaterWasUpgradedInImprovements = true;
							  else
								sreport.mSystemHotWaterWasUpgradedInImprovements = false;
							}
						 }
					}
				}
				
				if (!makes_cooling) sreport.mSystemCoolingWasUpgradedInImprovements = true;
				if (!makes_heating) sreport.mSystemHeatingWasUpgradedInImprovements = true;
				if (!makes_hotw)    sreport.mSystemHotWaterWasUpgradedInImprovements = true;
			  }
  
			  global_measure_unit.mIsTestPotentialVentilationReduction = true;
			  calculator.createRECSSheets(global_measure_unit);
		  		
			  r.mVentilationGlobalTotalEnergyConsumption = DMath.roundf(calculator.getRecsResults().getTotalEnergyConsumptionIncludingDefault(),2);
		  		
			  global_measure_unit.mIsTestPotentialVentilationReduction = false;
			}
		}
		
		// Here the ventilation pass keeps the envelope flag on, so its result is compared with
		// envelope total consumption rather than the start figure.
		aUnit.mIsTestPotentialEnvelopeReduction = true;
		aUnit.mIsTestPotentialVentilationReduction = true;
		
		calculator.createRECSSheets(aUnit);
				
		r.mVentilationTotalEnergyConsumption = DMath.roundf(calculator.getRecsResults().getTotalEnergyConsumptionIncludingDefault(),2);
		
		aUnit.mIsTestPotentialEnvelopeReduction = false;
		aUnit.mIsTestPotentialVentilationReduction = false;
		
		// The closing recalculation calls createREHSheets with all test flags cleared.
		calculator.createREHSheets(aUnit);
		return r;
	}
	

	/**
	 * Types 19 to 25 inclusive return false; 18 and 26 are tested, 19 is not.
	 */
	private static boolean systemMayBeImproved(int aSystemType) 
	{
	  //system types 19 to 25 are not tested
	  if ((aSystemType > 18) && (aSystemType < 26))
		return false;
	  else
	    return true;
	}

	/**
	 * Clears aTarget and fills it with every REH figure passed through DMath.roundf with 2, plus
	 * the getter percentages, one object per system under sistemas, and the ventilation figures.
	 * The melhoria keys are written even without a global measure, holding 0, while
	 * melhoriaPotencial falls back to the start-based potential.
	 */
	public static void reportToJson(JSONObject aTarget, UnitREHEnergyReductionPotentialReport aReport)
	{
	    aTarget.clear();
		
		//inicial
		aTarget.put("inicialNic", DMath.roundf(aReport.mStartNic,2));
		aTarget.put("inicialNvc", DMath.roundf(aReport.mStartNvc,2));
		aTarget.put("inicialEaqs",DMath.roundf(aReport.mStartQa,2));
		aTarget.put("inicialNtc", DMath.roundf(aReport.mStartNtc,2));
		
		aTarget.put("inicialTotal", DMath.roundf(aReport.mStartNic + aReport.mStartNvc + aReport.mStartQa,2));
		
		aTarget.put("inicialPotencial", DMath.roundf(aReport.getEnvelopeReductionPotential(),2));

		//melhoria
		
		aTarget.put("melhoriaNic", DMath.roundf(aReport.mGlobalMeasureNic,2));
		aTarget.put("melhoriaNvc", DMath.roundf(aReport.mGlobalMeasureNvc,2));
		aTarget.put("melhoriaNtc", DMath.roundf(aReport.mGlobalMeasureNtc,2));
		aTarget.put("melhoriaEaqs",DMath.roundf(aReport.mGlobalMeasureQa,2));
		
		aTarget.put("melhoriaTotal", DMath.roundf(aReport.mGlobalMeasureNic + aReport.mGlobalMeasureNvc + aReport.mGlobalMeasureQa,2));
		aTarget.put("melhoriaPotencial", DMath.roundf(aReport.getEnvelopeReductionPotentialAfterImprovements(),2));
		
		
		//potencial
		aTarget.put("potencialNic", DMath.roundf(aReport.mEnvelopeNic,2));
		aTarget.put("potencialNvc", DMath.roundf(aReport.mEnvelopeNvc,2));
		aTarget.put("potencialEaqs",DMath.roundf(aReport.mEnvelopeQa,2));
		aTarget.put("potencialNtc", DMath.roundf(aReport.mEnvelopeNtc,2));
		
		aTarget.put("potencialTotal", DMath.roundf(aReport.mEnvelopeNic + aReport.mEnvelopeNvc + aReport.mEnvelopeQa,2));

		//Systems
		
		JSONArray systems = new JSONArray();
		for (TechnicalSystemReductionPotentialReport sreport: aReport.mStartTechnicalSystems)
		{
		  JSONObject sobj = new JSONObject();
		  
		  // The suffix lists every function the system provides; a system named B1 with hot water
		  // and heating becomes "B1 : AQS : Aquecimento".
		  String s_name = "";
			if (sreport.mMakesHotWater)
				s_name += " : AQS";
			if (sreport.mMakesHeating)
				s_name += " : Aquecimento";
			if (sreport.mMakesCooling)
				s_name += " : Arrefecimento";
				
		  boolean was_upgraded = false;
		  String correspondent_name = "";
		  // Only provided functions flagged as upgraded are listed, comma separated with a leading
		  // space, such as " AQS, Aquecimento". When none are listed the value is "-" and
		  // foiMelhorado is false.
		  if (sreport.mMakesHotWater && sreport.mSystemHotWaterWasUpgradedInImprovements)  
		  {
			was_upgraded = true;
			correspondent_name += " AQS";
		  }

		  if (sreport.mMakesHeating && sreport.mSystemHeatingWasUpgradedInImprovements)  
		  {
			was_upgraded = true;
			if (correspondent_name.length() > 0) correspondent_name += ",";
			correspondent_name += " Aquecimento";
		  }

		  if (sreport.mMakesCooling && sreport.mSystemCoolingWasUpgradedInImprovements)  
		  {
			was_upgraded = true;
			if (correspondent_name.length() > 0) correspondent_name += ",";
			correspondent_name += " Arrefecimento";
		  }
		  
		  
		  if (correspondent_name.length() == 0) correspondent_name = "-";

		  sobj.put("nome", sreport.mSystemName + s_name);
		  sobj.put("sistemaNtc", DMath.roundf(sreport.mUnitFinalNtc,2));
		  // Percent drop from the envelope Ntc to this system's Ntc, via
		  // getSystemReductionPotential.
		  sobj.put("potencialSistema", DMath.roundf(aReport.getSystemReductionPotential(sreport),2));
		  sobj.put("foiMelhorado", was_upgraded);
		  sobj.put("funcoesMelhoradas", correspondent_name);

		  systems.add(sobj);
		}
		
		aTarget.put("sistemas", systems);
		
		//ventilation
		aTarget.put("startVentilationChangeNtc", DMath.roundf(aReport.mVentilationStartChangeNtc,2));
		aTarget.put("globalVentilationChangeNtc", DMath.roundf(aReport.mVentilationGlobalMeasureChangeNtc,2));

		aTarget.put("potencialVentilacaoInicial", DMath.roundf(aReport.getVentilationReductionPotential(),2));
		aTarget.put("potencialVentilacaoTotal", DMath.roundf(aReport.getVentilationReductionPotentialAfterImprovements(),2));
	}
	

	/**
	 * RECS version with the same layout, using necessity and total energy keys; per system it
	 * writes the total energy from that system's test pass.
	 */
	public static void reportToJson(JSONObject aTarget, UnitRECSEnergyReductionPotentialReport aReport)
	{
	    aTarget.clear();
		
		//inicial
		aTarget.put("inicialNecessidadesEnergia", DMath.roundf(aReport.mStartUsefulEnergyNecessities,2));
		aTarget.put("inicialEnergiaTotal", DMath.roundf(aReport.mStartTotalEnergyConsumption,2));
		
		aTarget.put("inicialPotencial", DMath.roundf(aReport.getEnvelopeReductionPotential(),2));

		//melhoria
		aTarget.put("melhoriaNecessidadesEnergia", DMath.roundf(aReport.mGlobalUsefulEnergyNecessities,2));
		aTarget.put("melhoriaEnergiaTotal", DMath.roundf(aReport.mGlobalTotalEnergyConsumption,2));
		
		aTarget.put("melhoriaPotencial", DMath.roundf(aReport.getEnvelopeReductionPotentialAfterImprovements(),2));
		
		//potencial
		aTarget.put("potencialNecessidadesEnergia", DMath.roundf(aReport.mEnvelopeUsefulEnergyNecessities,2));
		aTarget.put("potencialEnergiaTotal", DMath.roundf(aReport.mEnvelopeTotalEnergyConsumption,2));
		
		//Systems
		
		JSONArray systems = new JSONArray();
		for (TechnicalSystemReductionPotentialReport sreport: aReport.mStartTechnicalSystems)
		{
		  JSONObject sobj = new JSONObject();
		  
		  String s_name = "";
			if (sreport.mMakesHotWater)
				s_name += " : AQS";
			if (sreport.mMakesHeating)
				s_name += " : Aquecimento";
			if (sreport.mMakesCooling)
				s_name += " : Arrefecimento";
				
		  boolean was_upgraded = false;
		  String correspondent_name = "";
		  if (sreport.mMakesHotWater && sreport.mSystemHotWaterWasUpgradedInImprovements)  
		  {
			was_upgraded = true;
			correspondent_name += " AQS";
		  }

		  if (sreport.mMakesHeating && sreport.mSystemHeatingWasUpgradedInImprovements)  
		  {
			was_upgraded = true;
			if (correspondent_name.length() > 0) correspondent_name += ",";
			correspondent_name += " Aquecimento";
		  }

		  if (sreport.mMakesCooling && sreport.mSystemCoolingWasUpgradedInImprovements)  
		  {
			was_upgraded = true;
			if (correspondent_name.length() > 0) correspondent_name += ",";
			correspondent_name += " Arrefecimento";
		  }
		  
		  if (correspondent_name.length() == 0) correspondent_name = "-";
		  
		  sobj.put("nome", sreport.mSystemName + s_name);
		  sobj.put("sistemaEnergiaTotal", DMath.roundf(sreport.mUnitFinalEnergy,2));
		  sobj.put("potencialSistema", DMath.roundf(aReport.getSystemReductionPotential(sreport),2));
		  sobj.put("foiMelhorado", was_upgraded);
		  sobj.put("funcoesMelhoradas", correspondent_name);

		  systems.add(sobj);
		}
		
		aTarget.put("sistemas", systems);
		
		//ventilation
		aTarget.put("startVentilationEnergiaTotal", DMath.roundf(aReport.mVentilationTotalEnergyConsumption,2));
		aTarget.put("globalVentilationEnergiaTotal", DMath.roundf(aReport.mVentilationGlobalTotalEnergyConsumption,2));

		aTarget.put("potencialVentilacaoInicial", DMath.roundf(aReport.getVentilationReductionPotential(),2));
		aTarget.put("potencialVentilacaoTotal", DMath.roundf(aReport.getVentilationReductionPotentialAfterImprovements(),2));
	}
	
	/**
	 * Answers if any reduction potential of at least 30% is still to be fulfilled
	 */
	public static boolean existsAnyPotentialToFulfill(UnitREHEnergyReductionPotentialReport aReport)
	{
		//envelope
		if ((aReport.getEnvelopeReductionPotential() >= 30.0)&&(aReport.getEnvelopeReductionPotentialAfterImprovements() >= 30.0))
		   return true;
		
		//ventilation
		if ((aReport.getVentilationReductionPotential() >= 30.0)&&(aReport.getVentilationReductionPotentialAfterImprovements() >= 30.0))
			   return true;

		//systems
		for (TechnicalSystemReductionPotentialReport sreport: aReport.mStartTechnicalSystems)
		{
		  // A system counts when its potential is at least 30 and none of its provided functions
		  // is flagged upgraded. Without a global measure all upgrade flags stay false, so any
		  // such system counts.
		  if ( aReport.getSystemReductionPotential(sreport) >= 30.0 )
		  {
			//check if has been improved
			boolean was_upgraded = false;
			if (sreport.mMakesHotWater && sreport.mSystemHotWaterWasUpgradedInImprovements)  
			  was_upgraded = true;

			if (sreport.mMakesHeating && sreport.mSystemHeatingWasUpgradedInImprovements)  
			  was_upgraded = true;
			  
			if (sreport.mMakesCooling && sreport.mSystemCoolingWasUpgradedInImprovements)  
			  was_upgraded = true;
			  
			if (!was_upgraded)
		      return true;
		  }
		}
		
		
		// Reached when envelope and ventilation each fall below 30 either before or after
		// improvements, and every system at 30 or more has an upgraded function. An envelope
		// potential of 35 at start but 28 after improvements does not count.
		return false;
	}
	
	/**
	 * Answers if any reduction potential of at least 30% is still to be fulfilled
	 */
	public static boolean existsAnyPotentialToFulfill(UnitRECSEnergyReductionPotentialReport aReport)
	{
		//envelope
		if ((aReport.getEnvelopeReductionPotential() >= 30.0)&&(aReport.getEnvelopeReductionPotentialAfterImprovements() >= 30.0))
		   return true;
		
		//ventilation
		if ((aReport.getVentilationReductionPotential() >= 30.0)&&(aReport.getVentilationReductionPotentialAfterImprovements() >= 30.0))
			   return true;

		//systems
		for (TechnicalSystemReductionPotentialReport sreport: aReport.mStartTechnicalSystems)
		{
		  // Same rule as the REH variant, on total energy consumption: potential of at least 30
		  // and no provided function flagged upgraded.
		  if ( aReport.getSystemReductionPotential(sreport) >= 30.0 )
		  {
			//check if has been improved
			boolean was_upgraded = false;
			if (sreport.mMakesHotWater && sreport.mSystemHotWaterWasUpgradedInImprovements)  
			  was_upgraded = true;

			if (sreport.mMakesHeating && sreport.mSystemHeatingWasUpgradedInImprovements)  
			  was_upgraded = true;
			  
			if (sreport.mMakesCooling && sreport.mSystemCoolingWasUpgradedInImprovements)  
			  was_upgraded = true;
			  
			if (!was_upgraded)
		      return true;
		  }
		}
		
		
		// False when no envelope, ventilation or system check above reached the 30 threshold under
		// its conditions.
		return false;
	}

}
