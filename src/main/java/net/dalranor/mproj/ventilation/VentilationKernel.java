/*
 * Computes ventilation results for a dwelling unit. It builds one JSON request from a
 * VentilationEN15242 input, its unit, the project and the unit's windows, then sends it through
 * GrpcKernel.resolveCommand and parses the reply into an EN15242Results cache. Every public getter
 * calls resolve first. resolve rebuilds the cache only when a different input object is passed or
 * the cache was cleared by reset, getRph or getMechanicalFlowAtPercentage. Otherwise the cached
 * values are returned. Each rebuild sends three requests: the main calculation, a run with
 * mechanical systems disallowed, and a verification run. mVenEN15242 and mResults form shared
 * mutable state for all getters on an instance.
 */
package net.dalranor.mproj.ventilation;

import io.grpc.ConnectivityState;
import io.grpc.ManagedChannel;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.GrpcKernel;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.TerrainTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.recs.den.VentilationPosTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.ventilation.den.BuildShieldingEn;
import net.dalranor.mproj.ventilation.den.FacadePartEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.ResolveRequestGrpc;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class VentilationKernel {

	 /**
	  * Static, so it is shared by every instance, and it is incremented once per cache rebuild in
	  * resolve.
	  */
	 static int number = 1;
	//Nested class
	private class EN15242Results {
		double rExtractionFlow=0.0;
		double rUnitVolume=0.0;
		double rInsufflationFlow=0;
		double rVentilatorsPower=0;
		double rVentilatorsEnergyUse=0;
		double rHeatRecovery=0;
		double rMechanicalInfiltrationFlow=0;
		double rFlowWithoutVentilators=0;
		double rFlowWithVentilators=0;
		double rCalculationFlow=0;
		double rCalculationRph=0;
		double rRphVerification=0;
		double rBathroomWindowAreaUsedWithVentilators=0;
		double rBathroomWindowAreaUsedWithoutVentilators=0;
		FacadePartEn rFacadePart=FacadePartEn.LOW;
		BuildShieldingEn rBuildShielding=BuildShieldingEn.SHIELDED;
		double rMechanicalOffCalculationFlow=0;
	}
	
	/**
	 * Per-area-element data gathered only for ESSC units. numberFacades is 1 or 2, and
	 * lowerFrameAirPermeabilityEn holds the lowest frame class found among the element's windows.
	 */
	private class SpaceInfo {
		FrameAirPermeabilityEn lowerFrameAirPermeabilityEn=FrameAirPermeabilityEn.CLASS_1;
	    int numberFacades=1;
	    boolean isInternalSpace=false;
	    boolean hasMechanicalVentilation=false;
	    double volume=0;
	}
	
	/**
	 * Input whose results are in mResults. resolve compares it by reference, not with equals.
	 */
	VentilationEN15242 mVenEN15242=null;	
	/**
	 * Null means there is no valid cache, so the next getter triggers a full recomputation with
	 * three service calls.
	 */
	EN15242Results mResults=null;

	private ManagedChannel channel = null;
	ResolveRequestGrpc.ResolveRequestBlockingStub client = null;
	
	@Override
	protected void finalize()
	{
		// getState(false) reads the state without asking the channel to connect, so shutdown runs
		// only if the channel is READY when the object is finalized.
		if (channel != null && channel.getState(false) == ConnectivityState.READY) {
			channel.shutdown();
		}
	}
	
	/**
	 * Maps a frame air permeability class to a coefficient that falls as the class rises, for
	 * example CLASS_3 gives 9. Any value without a case, such as NOT_APPLY, falls through to 0.
	 */
	public  static double getPermeabilityCoefficient(FrameAirPermeabilityEn aPermeability) {
		switch (aPermeability) {
	        case WITHOUT:
	                return 100;
	        case CLASS_1:
	             	return 50;
	        case CLASS_2:
	            	return 27;
	        case CLASS_3:
	            	return 9;
	        case CLASS_4:
	            	return 3;
	        default:
	                return 0;
		}
	}
	/*
	 * If returns true, it means that it will be the same ventilation calculations but EN15242 report is different
	 * */
	public static boolean canHaveTwoReports(VentilationEN15242 aObject) {
		// All three conditions must hold: mechanical systems are allowed, the ventilator list is
		// not empty, and daily hours are neither 0 nor 24 by DMath.areEqual. For example, 8 hours
		// gives true and 24 gives false.
		if (aObject.mMayUseMechanicalSystems && !aObject.getVentilatorLst().isEmpty() &&
			!DMath.areEqual(aObject.mDailyHoursMechanicalVentilation, 0.0) && 
			!DMath.areEqual(aObject.mDailyHoursMechanicalVentilation, 24.0))
		{
			return true;
		}
		return false;
	}
	public double getRph(VentilationEN15242 aObject) {
		// Clearing the cached input forces a fresh resolve even for the same object, so getRph
		// reflects the input's current field values while the other getters may return cached
		// ones.
		mVenEN15242 = null;
		resolve(aObject);
		return mResults.rCalculationRph;
	}
	public double getRphVerification(VentilationEN15242 aObject) {
		// rRphVerification comes from the third request in resolve, which disallows blind box and
		// frame class 2.
		resolve(aObject);
		return mResults.rRphVerification;
	}
	
	public double getFlow(VentilationEN15242 aObject)
	{
		resolve(aObject);
		return mResults.rCalculationFlow;
	}
	
	public double getExtractionFlow(VentilationEN15242 aObject)
	{
		resolve(aObject);
		return mResults.rExtractionFlow;
	}
	
	public double getInsufflationFlow(VentilationEN15242 aObject)
	{
		resolve(aObject);
		return mResults.rInsufflationFlow;
	}

	public double getMechanicalInfiltrationFlow(VentilationEN15242 aObject)
	{
		resolve(aObject);
		return mResults.rMechanicalInfiltrationFlow;
	}
	
	public double getMechanicalOffFlow(VentilationEN15242 aObject) {
		resolve(aObject);
		// rFlowWithoutVentilators ends up holding recsVentilatorsOffCalculationFlow from the
		// second request, not flowWithoutVentilators from the first.
		return mResults.rFlowWithoutVentilators;
	}
	
	public double getMechanicalOnFlow(VentilationEN15242 aObject) {
		resolve(aObject);
		return mResults.rFlowWithVentilators;
	}
	
	public double getUnitVolume(VentilationEN15242 aObject)
	{
		resolve(aObject);
		return mResults.rUnitVolume;
	}
	
	public double getHeatRecovery(VentilationEN15242 aObject)
	{
		resolve(aObject);
		return mResults.rHeatRecovery;
	}
	
	public double getVentilatorsEnergyUse(VentilationEN15242 aObject)
	{
		resolve(aObject);
		return mResults.rVentilatorsEnergyUse;
	}
	
	public double getVentilatorsPower(VentilationEN15242 aObject)
	{
		resolve(aObject);
		return mResults.rVentilatorsPower;
	}
	
	/**
	 * Returns 0 without any service call when the input has no mechanical ventilation. Otherwise
	 * it computes with scaled flows, keeps that flow, and then recomputes with the real flows so
	 * the cache matches the unmodified input.
	 */
	public double getMechanicalFlowAtPercentage(VentilationEN15242 aObject, double aPercentage) {
		double flowResult = 0.0;
		if (aObject.mHasMechanicalVentilation) {
			// Same object, so without clearing the cache resolve would return the unscaled
			// results.
			mResults = null;
			//Remember current state and scale the flows
			for (VentilationEN15242.Ventilator ventilator : aObject.mVentilatorLst) {
				// mBackupFlow keeps the unscaled flow; it is restored even if resolve throws
				// after scaling. Example: flow 100 with
				// aPercentage 0.5 is sent as 50, then set back to 100.
				ventilator.mBackupFlow = ventilator.mFlow;
				ventilator.mFlow *= aPercentage;
			}
			//Calculate with the scaled flows
			try {
				resolve(aObject);
			} finally {
				//return to default state
				for (VentilationEN15242.Ventilator ventilator : aObject.mVentilatorLst) {
					ventilator.mFlow = ventilator.mBackupFlow;
				}
			}
			// Read before mResults is cleared again, because the next resolve overwrites the
			// cache.
			flowResult =  mResults.rCalculationFlow;
			
			mResults = null;
			// Leaves the cache holding unscaled results, so getters called afterwards do not see
			// the scaled run.
			resolve(aObject);
		}
		return flowResult;
	}
	
	public BuildShieldingEn getBuildShielding(VentilationEN15242 aObject) {
		resolve(aObject);
		return mResults.rBuildShielding;
	}
	
	public FacadePartEn getFacadePart(VentilationEN15242 aObject) {
		resolve(aObject);
		return mResults.rFacadePart;
	}
	
	public double getBathroomWindowAreaUsedWithVentilators(VentilationEN15242 aObject) {
		resolve(aObject);
		return mResults.rBathroomWindowAreaUsedWithVentilators;
	}
	
	public double getBathroomWindowAreaUsedWithoutVentilators(VentilationEN15242 aObject) {
		resolve(aObject);
		return mResults.rBathroomWindowAreaUsedWithoutVentilators;
	}
	
	public void reset() {
		// resolve compares the input only by reference, so after editing fields of the same input
		// object this must be called for the changes to be picked up.
		mResults = null;
	}
	
	private void resolve(VentilationEN15242 aObject)
	{
		// Recompute only on a different input object or a cleared cache.
		if (aObject != mVenEN15242 || mResults == null)
		{
			mVenEN15242 = aObject;
			mResults = new EN15242Results();
			number++;
			 
			Unit unit = mVenEN15242.mUnit;
			UnitSize unitSize = unit.getUnitSize();
			Project project = unit.getProject();
			JSONObject obj = new JSONObject();
			
			// The bathroom window RPH target is 0.4 before the eJUL_2021 model and 0.5 from it
			// onward. Bathroom windows are considered only for earlier models.
			double ventilationRphTarget=0.4;
			boolean mayConsiderBathRoomWindows = true;
			// The check is on toValue with >=, so any model at or after eJUL_2021 takes the newer
			// settings.
			if (AddonsKernel.getCalculationMethod(unit).toValue()>=CalculationModelEn.eJUL_2021.toValue())
			{
				ventilationRphTarget = 0.5;
				mayConsiderBathRoomWindows = false;
			}
			
			if (AddonsKernel.getCalculationMethod(unit).toValue()>=CalculationModelEn.eJUL_2021.toValue())
			{
				// CalculationMethod is 2 for eJUL_2021 and later models, and 1 otherwise.
				obj.put("CalculationMethod", 2);
			}
			else
			{
				obj.put("CalculationMethod", 1);
			}
			obj.put("externalTemperature", mVenEN15242.getText() );			
			obj.put("UnitVolume", unit.getVolume());
			mResults.rUnitVolume = unit.getVolume();
			obj.put("UnitHeight", unit.getHeightFromGround());
			obj.put("UnitNumberFloors", unit.getNumberFloors());
			obj.put("UnitCeiling", unit.getCeiling(false));
			obj.put("BuildingTotalHeight", unitSize.getBuildingHeight());
			obj.put("ExistsObstacles", mVenEN15242.mExistsOtherBuildings);
			obj.put("DistanceToObstacles", mVenEN15242.mDob ); 
			obj.put("ObstaclesHeight", mVenEN15242.mHobst);
			obj.put("IsDefaultWindVelocity", mVenEN15242.mIsDefaultWindVel);
			obj.put("WindVelocity10MSet", mVenEN15242.mWindVelocity10m);
			obj.put("WasMeasuredN50", mVenEN15242.mWasMeasuredN50);			
			obj.put("N50", mVenEN15242.mN50);
			obj.put("HasHybridVentilation", mVenEN15242.mHasHybridVentilation);
			obj.put("NumberExposedFacades", mVenEN15242.mNExposedFacades);
			obj.put("TerrainRoughness", project.getTerrainRoughness().toValue());
			// Only REGION_B is sent as 2; every other terrain region is sent as 1.
			int region = 1;
			if ( ProjectData.getTerrainRegion(project) == TerrainTypeEn.REGION_B)
				region = 2;
			obj.put("TerrainRegion", region);
			
			obj.put("FixedOpeningsArea", mVenEN15242.mFixedOpeningsArea);
			obj.put("A2RegOpeningsFlow", mVenEN15242.mA2Flow);
			obj.put("A10RegOpeningsFlow", mVenEN15242.mA10Flow);
			obj.put("A20RegOpeningsFlow", mVenEN15242.mA20Flow);
			
			VentilationEN15242.WindowAreasConfig windowConfig = mVenEN15242.getTotalWindowData();
			
			// These whole-unit window areas by frame class and shutter box permeability are sent
			// at the top level. The ESSC branch below sends a second set limited to mechanically
			// ventilated spaces.
			double totalAreaClass4 = windowConfig.mClass4Area, totalAreaClass3 = windowConfig.mClass3Area,
					totalAreaClass2 = windowConfig.mClass2Area, totalAreaClass1 = windowConfig.mClass1Area, totalAreaClass0 = windowConfig.mNoClassArea;
			double totalAreaLowPerm = windowConfig.mLowBBoxArea, totalAreaHighPerm = windowConfig.mHighBBoxArea;
			obj.put("WindowAndDoorClass4Area", totalAreaClass4);
			obj.put("WindowAndDoorClass3Area", totalAreaClass3);
			obj.put("WindowAndDoorClass2Area", totalAreaClass2);
			obj.put("WindowAndDoorClass1Area", totalAreaClass1);
			obj.put("WindowAndDoorClass0Area", totalAreaClass0);
			obj.put("WindowAreaShutterBoxLowPermeable", totalAreaLowPerm); 
			obj.put("WindowAreaShutterBoxHighPermeable", totalAreaHighPerm);
			
			// True only for EXISTENT projects that also set
			// mUseManualSceVConsumptionAfterJuly2021.
			boolean ventilatorComsumptionAfterJuly2021 = false;
			if (project.getProcessType()==ProcessTypeEn.EXISTENT) {
				if ( project.mUseManualSceVConsumptionAfterJuly2021)
					ventilatorComsumptionAfterJuly2021=true;
			}
			obj.put("VentilatorConsumptionJuly2021", ventilatorComsumptionAfterJuly2021); 
			
			// True only when the process is not NEW and the model predates eJUL_2021. For example,
			// an EXISTENT project under eJUL_2021 sends false.
			boolean canUseWindows = false;
			if (project.getProcessType() != ProcessTypeEn.NEW)
			{
				if ( mayConsiderBathRoomWindows )
					canUseWindows=true;
			}
			obj.put("CanUseBathroomWindows", canUseWindows); 
			obj.put("NumberBathroomWindows", mVenEN15242.mNumberBathroomWindows);
			obj.put("MaxAreaForBathroomWindow", 250.0);
			obj.put("BathroomWindowRphTargetValue", ventilationRphTarget);
			
			
			//Ducts
			{
				// When the duct list is empty, the Ducts key is left out rather than sent as an
				// empty array.
				boolean existsDucts = false;
				JSONArray array = new JSONArray();
				for (VentilationEN15242.PassiveDuct duct : mVenEN15242.getDuctLst()) {
					JSONObject dobj = new JSONObject();
					dobj.put("IsExtraction", duct.mIsExtraction );
					dobj.put("PressureLoss", duct.mPressureLoss.toValue() );
					dobj.put("DuctHeight", duct.getHeight() );
					// The roof type value is shifted down by one, so a value of 1 is sent as 0.
					dobj.put("RoofInclination", duct.mRoofType.toValue()-1 );
					dobj.put("NumberEquals", duct.mNumberEquals );
					array.add(dobj);
					existsDucts = true;
				}
				if (existsDucts)
					obj.put("Ducts", array);
			}
			
			//Ventilators
			{
				boolean existsVentilators = false;
				JSONArray array = new JSONArray();
				// Ventilators are sent only when mHasMechanicalVentilation is set, so a non-empty
				// list is ignored otherwise and the Ventilators key is left out.
				if (mVenEN15242.mHasMechanicalVentilation )
				{
					for (VentilationEN15242.Ventilator ventilator : mVenEN15242.getVentilatorLst()) {
						JSONObject dobj = new JSONObject();
						dobj.put("IsExtraction", ventilator.mIsExtraction );
						dobj.put("Flow", ventilator.mFlow );
						dobj.put("KnowPressure", ventilator.mKnowPressure );
						dobj.put("Pressure", ventilator.mPressure );
						// Percentages are converted to fractions, for example a yield of 85 is
						// sent as 0.85. The heat recovery yield is converted the same way.
						dobj.put("Yield", ventilator.mYield/100.0 );
						dobj.put("HasHeatRecovery", ventilator.mHasHeatRecovery );
						dobj.put("HeatRecoveryYield", ventilator.mHeatRecoveryYield/100.0 );
						
						// Pressure is treated as unknown when pressure or yield is zero
						if (DMath.areEqual( ventilator.mPressure, 0.0 ) || DMath.areEqual( ventilator.mYield, 0.0 ) )
							dobj.put("KnowPressure", false );
						
						array.add(dobj);
						existsVentilators = true;
					}
				}
				if (existsVentilators)
					obj.put("Ventilators", array);
			}
			
			obj.put("AllowBlindBoxAndFrame2", true); 
		
			obj.put("VentilatorsWorkingHours", mVenEN15242.mDailyHoursMechanicalVentilation);
			boolean isExisting=false;
			if (project.getProcessType() == ProcessTypeEn.EXISTENT)
			{
				isExisting = true;
			}
			obj.put("IsExistingBuilding", isExisting); 
			
			// ESSC units add per-space descriptions and window areas counted only in mechanically
			// ventilated spaces.
			obj.put("IsRecs", unit.getUnitType() == UnitTypeEn.ESSC);
			if (unit.getUnitType() == UnitTypeEn.ESSC) {
				
				double MecWindowAndDoorClass4Area = 0, MecWindowAndDoorClass3Area = 0, MecWindowAndDoorClass2Area = 0,
						MecWindowAndDoorClass1Area = 0, MecWindowAndDoorClass0Area = 0, MecWindowAreaShutterBoxLowPermeable = 0,
						MecWindowAreaShutterBoxHighPermeable = 0;
				
				List<SpaceInfo> spaces = new ArrayList<>();
				// Only elements whose ventilation component sets m_considerInVentilation produce a
				// SpaceInfo.
				for (AreaElement element : unitSize.mAreaElements) {
					VentilationComponent vent = element.getVentilationComponent();
					if (vent.m_considerInVentilation)
					{
						SpaceInfo space = new SpaceInfo();
						// T1 and T15 mark non-mechanical spaces, and T15 also marks an internal
						// space. Every other type counts as mechanical.
						if (vent.ventilationType != VentilationPosTypeEn.T1 &&
							vent.ventilationType != VentilationPosTypeEn.T15) 	
						{
							space.hasMechanicalVentilation = true;
						}
						else
						{
							space.hasMechanicalVentilation = false;
							if (vent.ventilationType == VentilationPosTypeEn.T15)
								space.isInternalSpace = true;
						}
						space.volume = element.getVolume(false);
						OrientationEn lastOrientation = null;
						space.numberFacades = 1;
						// Starts at CLASS_4 and drops to the smallest toValue among the space's
						// windows, ignoring NOT_APPLY.
						FrameAirPermeabilityEn lowerClass = FrameAirPermeabilityEn.CLASS_4;
						List<Window> windows = unit.getWindowsForAreaElement(element);
						// A space with no windows is forced to internal and non-mechanical,
						// whatever its ventilation type.
						if (windows.isEmpty())
						{
							space.isInternalSpace = true;
							space.hasMechanicalVentilation = false;
						}
						
						for (Window window : windows) {
							// Windows in non-mechanical spaces add nothing to the area totals, the
							// lowest class or the facade count.
							if (space.hasMechanicalVentilation)
							{
								switch (window.frameAirPermeability) {
									case WITHOUT:
										MecWindowAndDoorClass0Area += window.getArea();
										break;
									case CLASS_1:
										MecWindowAndDoorClass1Area += window.getArea();
										break;
									case CLASS_2:
										MecWindowAndDoorClass2Area += window.getArea();
										break;
									case CLASS_3:
										MecWindowAndDoorClass3Area += window.getArea();
										break;										
									case CLASS_4:
										MecWindowAndDoorClass4Area += window.getArea();
										break;
									default:
										break;
								}
								
								if (window.blindBoxPerm == BlindBoxPermEn.eLOW) {
									MecWindowAreaShutterBoxLowPermeable += window.getArea();
								}
								
								if (window.blindBoxPerm == BlindBoxPermEn.eHIGH) {
									MecWindowAreaShutterBoxHighPermeable += window.getArea();
								}
															
								//Find lower air permeability, it will define ventilation space class
								if (lowerClass.toValue() > window.frameAirPermeability.toValue() && 
									 window.frameAirPermeability != FrameAirPermeabilityEn.NOT_APPLY)
									lowerClass = window.frameAirPermeability;

								// Each window is compared only with the previous one, by
								// reference. For example, orientations N, N, S set numberFacades
								// to 2. Once set to 2 it never returns to 1.
								if ( lastOrientation != window.orientation && lastOrientation!=null)
									space.numberFacades=2;
								
								lastOrientation = window.orientation;
							}
							
						}
						space.lowerFrameAirPermeabilityEn =lowerClass;
						spaces.add(space);
					}
				}
				
				JSONArray spacesDef = new JSONArray();
				for (SpaceInfo space : spaces) {
					//Only spaces with mechanical ventilation and internal spaces are sent
					if (space.hasMechanicalVentilation || space.isInternalSpace) 
					{
						JSONObject dobj = new JSONObject();
						dobj.put("HasMechanicalVentilation", space.hasMechanicalVentilation );
						dobj.put("Volume", space.volume );
						
						// Internal spaces send 5. External spaces send 1 or 3 when their lowest
						// class is at most CLASS_1, and 2 or 4 otherwise, the higher value in each
						// pair meaning two facades. For example, CLASS_3 windows facing two
						// orientations give 4.
						int value=5;
						if (!space.isInternalSpace)
						{
							if ( space.lowerFrameAirPermeabilityEn.toValue()<= FrameAirPermeabilityEn.CLASS_1.toValue()) 
							{
								if (space.numberFacades==1) 
								{
									value=1;
								}
								else
								{
									value=3;
								}
							}
							else
							{
								if ( space.numberFacades==1) 
								{
									value=2;
								}
								else
								{
									value=4;
								}
							}
						}
						dobj.put("FacadePermeabilityAndExposureType", value );			
						spacesDef.add(dobj);
					}
				}
				
				// The Spaces key is left out when no space qualifies.
				if (!spacesDef.isEmpty())
					obj.put("Spaces", spacesDef);
				
				// The mechanical-space window totals are always sent for ESSC units, even when
				// every total is 0.
				JSONObject dobj = new JSONObject();
				dobj.put("WindowAndDoorClass4Area", MecWindowAndDoorClass4Area );
				dobj.put("WindowAndDoorClass3Area", MecWindowAndDoorClass3Area );
				dobj.put("WindowAndDoorClass2Area", MecWindowAndDoorClass2Area );
				dobj.put("WindowAndDoorClass1Area", MecWindowAndDoorClass1Area );
				dobj.put("WindowAndDoorClass0Area", MecWindowAndDoorClass0Area );
				dobj.put("WindowAreaShutterBoxLowPermeable", MecWindowAreaShutterBoxLowPermeable );
				dobj.put("WindowAreaShutterBoxHighPermeable", MecWindowAreaShutterBoxHighPermeable );
				obj.put("WindowsInSpacesWithMechanicalVentilation", dobj);
			}
			
			String result="";
			ExternalVentilationKernel kernel = null;
			 // The reply is JSON text. A missing required key makes the Number cast fail with a
			 // NullPointerException.
			 result = GrpcKernel.resolveCommand(obj.toJSONString(), 1);
		
			JSONObject json = (JSONObject) JSONValue.parse(result);
			
			mResults.rCalculationRph = ((Number)json.get("calculationRph")).doubleValue();
			mResults.rCalculationFlow =  ((Number)json.get("calculationFlow")).doubleValue();
			mResults.rExtractionFlow = ((Number)json.get("extractionFlow")).doubleValue();
			mResults.rInsufflationFlow = ((Number)json.get("insufflationFlow")).doubleValue();
			mResults.rVentilatorsEnergyUse = ((Number)json.get("ventilatorsEnergyUse")).doubleValue();
			mResults.rVentilatorsPower = ((Number)json.get("ventilatorsPower")).doubleValue();
			mResults.rHeatRecovery = ((Number)json.get("heatRecovery")).doubleValue();
			mResults.rMechanicalInfiltrationFlow = ((Number)json.get("mechanicalInfiltrationFlow")).doubleValue();
			// json-simple parses integers as Long, so shielding and facadePart must be integral in
			// the reply for these casts to succeed.
			mResults.rBuildShielding = BuildShieldingEn.fromValue(((Long)json.get("shielding")).intValue());
			mResults.rFacadePart = FacadePartEn.fromValue(((Long)json.get("facadePart")).intValue());
			
			// Both bathroom areas are optional in the reply and keep their default of 0 when
			// absent.
			if ( json.containsKey("bathRoomWindowAreaUsedWithVentilators") ) {
				mResults.rBathroomWindowAreaUsedWithVentilators = ((Number)json.get("bathRoomWindowAreaUsedWithVentilators")).doubleValue();
			}
			
			if ( json.containsKey("bathRoomWindowAreaUsedWithoutVentilators") ) {
				mResults.rBathroomWindowAreaUsedWithoutVentilators = ((Number)json.get("bathRoomWindowAreaUsedWithoutVentilators")).doubleValue();
			}
			
			// This value is replaced after the second request below.
			mResults.rFlowWithoutVentilators = ((Number)json.get("flowWithoutVentilators")).doubleValue();
			mResults.rFlowWithVentilators = ((Number)json.get("flowWithVentilators")).doubleValue();
			
			{
				//Flow with ventilators off in ESSC
				obj.put("mayUseMechanicalSystems", false); //We do not consider mechanical systems
				// The same obj is reused with every key built above, and only the
				// mechanical-systems flag is added. This request runs for every unit type.
				result = GrpcKernel.resolveCommand(obj.toJSONString(), 1);
				json = (JSONObject) JSONValue.parse(result);
				mResults.rFlowWithoutVentilators = ((Number)json.get("recsVentilatorsOffCalculationFlow")).doubleValue();
				
				//Verification RPH without blind box and frame class 2
				obj.put("mayUseMechanicalSystems", true); //We consider mechanical systems
				// obj keeps all earlier keys, and mayUseMechanicalSystems is set back to true, so
				// this third request differs from the first only by the two added keys.
				obj.put("allowBlindBoxAndFrame2", false);
				result = GrpcKernel.resolveCommand(obj.toJSONString(), 1);
				json = (JSONObject) JSONValue.parse(result);
				// The verification RPH is taken from the third reply.
				mResults.rRphVerification = ((Number)json.get("calculationRph")).doubleValue();				
			}
	}
}
}
