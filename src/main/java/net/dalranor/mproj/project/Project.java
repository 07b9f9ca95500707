/*
 * Holds the data of one building project: identification and location, owner and technicians,
 * process and certificate settings, fuels, and a key/value store of typed user variables. It also
 * holds the list of units, where improvement-measure units sit in the same list as the base units
 * they refer to by id. Most methods are accessors; the rest walk that unit list to find units by
 * id or name, reorder, rotate or mirror them, or copy an envelope element, unheated place or
 * technical system into chosen units under a free name. Several setters push their change into
 * every unit, such as process type, region and horizontal aggravation. clone builds a copy with
 * fresh units, people, solutions, fuels and variables, and toJSon writes a smaller field set
 * unless the save conversion type is requested.
 */
package net.dalranor.mproj.project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.PreferencesKey;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mbdata.den.PreferenceEn;
import net.dalranor.mcore.legis.Portaria2972019;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.project.den.ConstructionYearEn;
import net.dalranor.mproj.project.den.ExposureEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.den.Page2TypeEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.den.SubRegionsEn;
import net.dalranor.mproj.project.den.TerrainTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUnitsTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUsageTypeEn;
import net.dalranor.mproj.project.reh.den.CertEmissionContextEn;
import net.dalranor.mproj.project.reh.den.CertEmissionMotiveEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.utils.EUserException;
import net.dalranor.utils.importer.BuildingImporterInterface;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Class containing data of a project.
 */
public class Project extends DescriptionObject implements Cloneable{

	/**
	 * Public flag; toJSon writes it only for the TO_SAVE conversion type.
	 */
	public boolean mSimplifiedNorthShadingsAlwaysWithout = true;
	private String mProjectDesignation = "";
	private String mProjectCode = "";
	private String mConstructionAddress = "";
	private String mBusinessVenture = "";
	/**
	 * The postal code halves default to zero-filled strings of four and three digits rather than
	 * empty strings, and fromInterface overwrites both with whatever the importer holds.
	 */
	private String mMajorPostalCode = "0000";
	private String mMinorPostalCode = "000";
	private String mPlace = "";
	private int mConservatoriaNumber = 0;
	private String mConservatoriaName = "";
	private String mConservatoriaInsc = "";
	private boolean mConservatoriaInscriptionMissing = false;
	private String mMatrizNumber = "";
	/**
	 * Values from 1 to 10 are period codes that getConstYear(true) turns into a year through
	 * ConstructionYearEn; any other value is returned unchanged, so the default of 10 is a code,
	 * not a year.
	 */
	private int mConstructionYear = 10;
	private int mConstructionAltitude = 0;
	private double mConstructionDistanceShore = 0;
	/**
	 * Stays -1 until setProjectId is called; nothing else in this class assigns it.
	 */
	private int mProjectId = -1;
	/**
	 * Holds base units and improvement-measure units together. An improvement measure points at
	 * its base unit through its associated unit id, and the ordering, counting and cleanup methods
	 * below tell the two kinds apart with isImprovementMeasure.
	 */
	public List<Unit> mUnitLst = new ArrayList<Unit>();
	
	/**
	 * Drives getProjectCalculationVersion and the execution-year getters; clone gives the copy its
	 * own Date, so changing one project's date leaves the other alone.
	 */
	public Date mExecutionDate = new Date();
	
	private People mOwner = new People();
	private People mDesigner = new People();
	private People mTechnician = new People();
	private People mSupervisor = new People();

	private Page2TypeEn mPage2type = Page2TypeEn.NOT_APPLY;

	public boolean mUseManualSceVConsumptionAfterJuly2021 = true;
	
	/**
	 * Null until a concelho is chosen; getRegion treats null as the mainland region, while toJSon
	 * dereferences it without a check.
	 */
	private Concelho mConcelho = null;
	private ExposureEn mExposure = ExposureEn.URBANA;
	private Freguesia mFreguesia = null;
	private ProjectSolutions mSolutions = new ProjectSolutions();
	private String mFileName = "";
	private String mStructureType = "";
	private boolean mIsChanged = false;
	private boolean mIsChangedFromBackup = false;
	/**
	 * Fuel id to price map, kept apart from mFuelLst. getFuelPrice reads the costs held in
	 * mFuelLst, whereas setFuelPrice, getFuelPrices and toJSon use this map.
	 */
	private Map<Integer, Double> mFuelPrices = new HashMap<Integer, Double>();
	private boolean mUseNhpSimplification = true;
	private boolean mUseLtbSimplification = true;
	
	private String mBackupSaveName = "";
	
	private int mNumberFloors = 1;
	private int mUnderGroundFloors = 0;
	public boolean mWasConcelhoDefined = false;

	/**
	 * Typed variables looked up by key with a linear scan; each key appears at most once, because
	 * every setVar overload reuses an existing entry before adding a new one.
	 */
	private List<PreferencesKey> mUserVars = new ArrayList<PreferencesKey>();
	
	
	//////////////////////////////////////////////////
	// Properties for REH / FCI
	//////////////////////////////////////////////////
	private ProcessTypeEn mProcessType = ProcessTypeEn.EXISTENT;
	private BuildingUnitsTypeEn mBuildingFractionsType = BuildingUnitsTypeEn.WITH_UNITS;
	private BuildingUsageTypeEn mBuildingUsageType = BuildingUsageTypeEn.HABITATION;
	private List<Fuel> mFuelLst = new ArrayList<Fuel>();
	private Date mProcessDate = new Date();
	private REHContextTypeEn mRehContextType = REHContextTypeEn.CERT;
	private CertEmissionContextEn mCertificateContext = CertEmissionContextEn.FIRST;
	private CertEmissionMotiveEn mCertificateMotive = CertEmissionMotiveEn.NAO_DEFINIDO;
	private boolean mUseElementsWithSoilSimplification = true;
	private boolean mAllowAgravHorizontalElements = false;
	private boolean mRecsWindowArea30Pc = true;
	private boolean mIsVentilationProfileSimplePercentage = false;
	public Portaria2972019.OperationTypeEn mOperationType = Portaria2972019.OperationTypeEn.Type_NA;
	public boolean mConsiderNorthWindowsAreaInAenv = false;
	public boolean mLimitITE54UValuesToTables = true;
	public boolean mSummerShadingEqualWinterAffectsAll = false;
	
	/**
	 * When false, each unit keeps its own visit date and hours; see setSurveyDateAndHourEqual.
	 */
	private boolean mSurveyDateAndHourEqual = true;
	
	private boolean mExportImprovementMeasuresPotentialCalculation = true;
	public boolean mSocialHouse = false;
	
	public boolean m_allREHProcessImagesAreEqual = false;
	public boolean m_allRECSProcessImagesAreEqual = false;
	
	public boolean m_allREHRPDocumentsAreEqual = false;
	public boolean m_allRECSRPDocumentsAreEqual = false;

	public boolean m_allREHFCDocumentsAreEqual = false;
	public boolean m_allRECSFCDocumentsAreEqual = false;
	
	public boolean m_allREHRVDocumentsAreEqual = false;
	public boolean m_allRECSRVDocumentsAreEqual = false;
	
	public boolean m_allREHLevDocumentsAreEqual = false;
	public boolean m_allRECSLevDocumentsAreEqual = false;

	public boolean m_allREHRSolDocumentsAreEqual = false;
	public boolean m_allRECSRSolDocumentsAreEqual = false;
	
	public boolean m_allREHOtherDocumentsAreEqual = false;
	public boolean m_allRECSOtherDocumentsAreEqual = false;
	public boolean mShowMultipleBodiesCalculation = false;
	public boolean m_defaultUwdnByISO10077 = true;
	

	public boolean exportImprovementMeasuresPotentialCalculation() {
		return mExportImprovementMeasuresPotentialCalculation;
	}

	public void setExportImprovementMeasuresPotentialCalculation(boolean value) {
		mExportImprovementMeasuresPotentialCalculation = value;
	}

	
	public boolean getSurveyDateAndHourEqual() {
    	return mSurveyDateAndHourEqual;
    }

    /**
     * Returns at once when the value is unchanged, so the seeding below runs only on a real switch
     * from true to false.
     */
    public void setSurveyDateAndHourEqual(boolean value) {
    	if (mSurveyDateAndHourEqual == value) return;
    	
    	mSurveyDateAndHourEqual = value;
    	
    	// On the switch to per-unit visit data, each unit with no "dataVisita" of its own is
    	// seeded with the project's date and its start and end hours. Units that already hold a
    	// date keep all three of their own values, and switching back to true clears nothing.
    	if (!mSurveyDateAndHourEqual) {
    		for (Unit unit : mUnitLst) {
    			if (unit.getStringVar("dataVisita", null) == null) {
    				unit.setVar("dataVisita", this.getStringVar("dataVisita"));
    				unit.setVar("horaInicioVisita", this.getStringVar("horaInicioVisita"));
    				unit.setVar("horaFimVisita", this.getStringVar("horaFimVisita"));
    			}
    		}
    	}
    }
	
	
	/**
	 * Determine the project version for applying formulas in SCE.
	 * If the execution date is later than 27 July 2019, version 1 calculation applies.
	 */
	public int getProjectCalculationVersion() {
    	// Version 0 is returned for any execution date that is not strictly after the cut-off.
    	int cv = 0;
    	
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.setTime(mExecutionDate);
		
		//check if execution date is later than the version 1 date.
		GregorianCalendar version1Date = new GregorianCalendar(2019, 6, 27);
		// GregorianCalendar months are zero-based, and the constructed instant is midnight at the
		// start of that day. Because after is strict and the execution date carries a time of day,
		// any moment later on the cut-off day already yields version 1.
		if (currentDate.after(version1Date)) {
			cv = 1;
		}
		
		return cv;
	}
	
  
    /**
     * Reads Globals.pref, so that global must be set up before any Project is created.
     */
    public Project() {
    	Calendar cal = Calendar.getInstance();
		cal.setTime(mExecutionDate);
		
		// Stored in mUserVars as a boolean variable, so every new project starts with this key
		// present and clone and toJSon carry it along.
		this.setVar("BLIND_BOX_IS_WITH_ENU", true);
		
		int day = cal.get(Calendar.DAY_OF_YEAR);
		int ryear = cal.get(Calendar.YEAR);
    	
    	// Default for a new project taken from the global preferences, with false passed as the
    	// fallback.
    	mSummerShadingEqualWinterAffectsAll = Globals.pref.getBooleanPreference("DEFAULT_SUMMER_SHADING_EQUAL_WINTER_AFFECTS_ALL", false);
    }
    
      
    @Override
    public Project clone() throws CloneNotSupportedException {
    	// super.clone copies fields shallowly, so each mutable field below is replaced with a
    	// fresh copy; without this the two projects would share lists, dates, people and
    	// solutions.
    	Project obj = (Project)super.clone();
        
    	List<Unit> nfractionLst = new ArrayList<Unit>();
    	// Each unit's project is switched to the clone only for the duration of its clone call and
    	// then switched back. Restoring it afterwards keeps the original units tied to this
    	// project.
    	for (Unit unit : this.mUnitLst) {
    		unit.setProject(obj);
    		Unit newfr = unit.clone(true);
    		unit.setProject(this);
    		nfractionLst.add(newfr);
    	}
    	
    	obj.mUnitLst = nfractionLst;
    	obj.mExecutionDate = (Date) mExecutionDate.clone();
    	obj.mOwner = mOwner.clone();
		obj.mDesigner = mDesigner.clone();
		obj.mTechnician = mTechnician.clone();
		obj.mSupervisor = mSupervisor.clone();
    	// Concelho and freguesia start as null, so each is copied only when it has been set.
    	if (this.mConcelho != null) obj.mConcelho = this.mConcelho.clone();
    	if (this.mFreguesia != null) obj.mFreguesia = this.mFreguesia.clone();
    	obj.mSolutions = this.mSolutions.clone();
    	// A new HashMap over the same entries; Integer keys and Double values are immutable, so
    	// the entries need no further copying.
    	Map<Integer, Double> nfuelPrices = new HashMap<Integer, Double>(mFuelPrices);
    	obj.mFuelPrices  = nfuelPrices;
    	
        List<PreferencesKey> pkeyLst = new ArrayList<PreferencesKey>();
        for (PreferencesKey pkey : this.mUserVars) pkeyLst.add(pkey.clone());
        obj.mUserVars = pkeyLst;

        List<Fuel> nfuelLst = new ArrayList<Fuel>();
        for (Fuel fuel : this.mFuelLst) nfuelLst.add(fuel.clone());
        obj.mFuelLst = nfuelLst;
        
        obj.mProcessDate = (Date) mProcessDate.clone();
        
    	return obj;
    }
    
    
    /**
     * Moves a base unit one step up among base units, skipping any improvement measures between
     * them; improvement measures themselves are never moved. Units are compared by identity, so a
     * unit not in the list leaves the list unchanged and the method returns false.
     */
    public boolean moveFractionUp(Unit unit) {
    	boolean moved = false;
    	
    	//improvement measures cannot be moved
    	if (!unit.isImprovementMeasure()) {
    		int pos = 0;
    		// Index of the nearest base unit seen before the target. It starts at 0, so a target
    		// preceded only by improvement measures goes to the top.
    		int lastNonVirtualFractionIndex = 0;
    	
    		while (pos < mUnitLst.size()) {
    	    	Unit ft = mUnitLst.get(pos);
        		if (ft == unit) {
        			// Example: in [A, A1, B] with A1 an improvement measure, moving B records A at
        			// index 0, skips A1, then removes B and inserts it at 0, giving [B, A, A1]. A
        			// target already at index 0 is left in place.
        			if (pos > 0) {
        				mUnitLst.remove(pos);
        				mUnitLst.add(lastNonVirtualFractionIndex, unit);
        				moved = true;
        			}
        			break;
        		}
        		else if (!ft.isImprovementMeasure()) lastNonVirtualFractionIndex = pos;
        		pos++;
    		}
    	}
    	
   		return moved;
    }
    
    
    /**
     * Reuses the move-up logic on the reversed list, since moving down among base units is moving
     * up in reversed order. The list is reversed in place twice on every call, even when the unit
     * is an improvement measure, and the second reversal restores the original orientation.
     */
    public boolean moveFractionDown(Unit unit) {
    	boolean moved = false;
    	
    	Collections.reverse(mUnitLst);
    	
    	//improvement measures cannot be moved
    	if (!unit.isImprovementMeasure()) {
    		int pos = 0;
    		int lastNonVirtualFractionIndex = 0;
    	
    		// Example: [A, B, C] with A moved down becomes [C, B, A]; C and B set the last base
    		// index to 1, and A is found at 2 and inserted at 1, giving [C, A, B], which reversed
    		// back is [B, A, C].
    		while (pos < mUnitLst.size()) {
    	    	Unit ft = mUnitLst.get(pos);
        		if (ft == unit) {
        			if (pos > 0) {
        				mUnitLst.remove(pos);
        				mUnitLst.add(lastNonVirtualFractionIndex, unit);
        				moved = true;
        			}
        			break;
        		}
        		else if (!ft.isImprovementMeasure()) lastNonVirtualFractionIndex = pos;
        		pos++;
    		}
    	}
    	
    	Collections.reverse(mUnitLst);

   		return moved;
    }
    
    
    

    /**
     * Turning aggravation off also resets the horizontal-element U aggravation in every unit;
     * turning it on leaves the unit values as they are.
     */
    public void setAllowAgravHorizontalElements(boolean allow) {
    	mAllowAgravHorizontalElements = allow;
    	if (!allow) {
    		for (Unit frac : mUnitLst) {
    			frac.resetHorizontalElementsUAggravation();
    		}
    	}
    }
    
    public boolean allowAgravHorizontalElements() {
    	return mAllowAgravHorizontalElements;
    }

    
	public String getProjectType() {
		return ProjectAux.getBuildingType(this);
	}

	public List<Fuel> getFuelLst() {
		return mFuelLst;
	}

	public void setFuelLst(List<Fuel> paramFuelLst) {
		mFuelLst = paramFuelLst;
	}

	/**
	 * Linear search on the fuel id; returns the first match, or null when no fuel has that id.
	 */
	public Fuel getFuel(int id) {
		for (Fuel fuel : mFuelLst) {
			if (fuel.id == id) {
				return fuel;
			}
		}
		return null;
	}

	/**
	 * Reads the cost from mFuelLst, not from the mFuelPrices map, and yields 0 when no fuel has
	 * that id.
	 */
	public double getFuelPrice(int aFuel) {
		double price = 0;
		for (Fuel fuel : mFuelLst) {
			if (fuel.id == aFuel) {
				return fuel.cost;
			}
		}
		return price;
	}
	
	public ProcessTypeEn getProcessType() {
		return mProcessType;
	}

	/**
	 * Switching to NEW clears the element aggravation values in every unit. Other process types
	 * leave the units untouched, so switching away from NEW does not bring cleared values back.
	 */
	public void setProcessType(ProcessTypeEn paramProcessType) {
		mProcessType = paramProcessType;
		if (paramProcessType == ProcessTypeEn.NEW) {
			for (Unit bf: mUnitLst) {
				bf.clearElementsAggravationValues();
			}
		}
	}

	public BuildingUnitsTypeEn getBuildingFractionsType() {
		return mBuildingFractionsType;
	}

	public void setBuildingFractionsType(BuildingUnitsTypeEn paramBuildingFractionsType) {
		mBuildingFractionsType = paramBuildingFractionsType;
	}

	public Date getProcessDate() {
		return mProcessDate;
	}

    /**
     * return the year of process date.
     */
	public int getProcessYear() {
		// The fixed fallback is used only when the process date is null, which
		// setProcessDate(null) can cause.
		int year = 2013; //default value.
		
		if (mProcessDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(mProcessDate);
			year = cal.get(Calendar.YEAR);
		}
		return year;
	}
  
	/**
	 * Same computation as getWorkDateYear; both use the execution date and fall back to the same
	 * fixed year when it is null.
	 */
	public int getExecutionYear() {
		int year = 2013; //default value.
		
		if (mExecutionDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(mExecutionDate);
			year = cal.get(Calendar.YEAR);
		}
		return year;
	}
    
    
	public int getWorkDateYear() {
		int year = 2013; //default value.
		
		if (mExecutionDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(mExecutionDate);
			year = cal.get(Calendar.YEAR);
		}
		return year;
	}
    
	
	public void setProcessDate(Date paramProcessDate) {
		mProcessDate = paramProcessDate;
	}
	
	
	/**
	 * Copies a linear thermal bridge into each unit named in the list, under a name that is free
	 * in that unit. Names that match no unit are skipped, a null bridge does nothing, and a failed
	 * clone skips that unit silently.
	 */
	public void copyThermalBridgeToFractions(LinearThermalBridge aTb, List<String> aUnitLst) {
		if (aTb != null) {
			for (String frac_name : aUnitLst) {
				Unit unit = this.getFractionByName(frac_name);
				if (unit != null) {
					try {
						// Each target gets its own clone with a reset object number, so the copies
						// in different units are distinct objects.
						LinearThermalBridge ins_tb = aTb.clone();
						ins_tb.resetObjectNumberId();

						// The cloned bridge must point at an unheated place of the target unit,
						// not of the source. When the target has none with that name, the place is
						// copied there first and looked up again; the copy keeps the name because
						// it is free, so the second lookup finds it.
						if (aTb.getNotHPlace() != null) {
							NHPlace nhp = unit.getNotHeatedPlaceByName(aTb.getNotHPlace().getName());
							if (nhp == null) {
								this.copyNHPlaceToFractions(aTb.getNotHPlace(), Arrays.asList(frac_name));
								nhp = unit.getNotHeatedPlaceByName(aTb.getNotHPlace().getName()); 
							}
							ins_tb.setNotHPlace(nhp);
						}
						
						// Tries the original name, then name_1, name_2 and so on. For example,
						// with "TB" and "TB_1" already in the unit the copy is named "TB_2"; the
						// suffix is always added to the original name, not to the last attempt.
						String new_name = aTb.getName();
						boolean exists_tb = true;
						int num = 0;
						while (exists_tb) {
							LinearThermalBridge nh_exists = unit.getTLBridgeByName(new_name);
							if (nh_exists == null) {
								exists_tb = false; 
							}
							else {
								num += 1;
								new_name = aTb.getName() + "_" + num;
							}
						}
						ins_tb.setName(new_name);
						unit.addTLBridge(ins_tb);
					} catch (CloneNotSupportedException e) {}
				}
			}			
		}
	}


	public BuildingUsageTypeEn getBuildingUsageType() {
		return mBuildingUsageType;
	}

	
	public void setBuildingUsageType(BuildingUsageTypeEn paramBuildingUsageType) {
		mBuildingUsageType = paramBuildingUsageType;
	}
	
	
	/**
	 * Same copy-and-rename scheme as for thermal bridges, but the clone is also bound to its
	 * target unit, and the unit's technical-system influence is recalculated after each insertion.
	 */
	public void copyTechnicSystemToFractions(TechnicalSystem ts, List<String> fractionLst) {
		if (ts != null) {
			for (String frac_name : fractionLst) {
				Unit unit = this.getFractionByName(frac_name);
				if (unit != null) {
					try {
						TechnicalSystem ins_ts = ts.clone();
						ins_ts.resetObjectNumberId();
						
						String new_name = ts.getName();
						boolean exists_ts = true;
						int num = 0;
						while (exists_ts) {
							TechnicalSystem nh_exists = unit.getTechnicalSystemByName(new_name);
							if (nh_exists == null) {
								exists_ts = false; 
							}
							else {
								num += 1;
								new_name = ts.getName() + "_" + num;
							}
						}
						ins_ts.setName(new_name);
						ins_ts.setUnit(unit);
						
						unit.addTechnicalSystem(ins_ts);
						// Runs once per target unit, right after the system is added, so the
						// update sees the new system.
						ProjectAux.updateTecnichalSystemInfluenceInUnit(unit);
					} catch (CloneNotSupportedException e) {}
				}
			}			
		}
	}

	
	public boolean isExistingBuilding() {
		// Existing buildings and major remodelling count as existing; any other process type, null
		// included, returns false.
		if (mProcessType == ProcessTypeEn.EXISTENT || mProcessType == ProcessTypeEn.BIG_REMODELIG) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Collects shading solutions across all units and drops any whose id equals one already
	 * collected, so the first occurrence in unit order wins. The nested scan makes this quadratic
	 * in the number of shadings.
	 */
	public List<Shading> getShadingSolutions() {
		List<Shading> shade_lst = new ArrayList<Shading>();
		for (Unit unit : this.mUnitLst) {
			List<Shading> solution_lst = unit.getShadingSolutionLst();			
			for (Shading sol : solution_lst) {
				boolean t_found = false;
				for (Shading sol_shade: shade_lst) {
					if (sol_shade.getId().equals(sol.getId())) t_found = true;
				}
				if (!t_found) shade_lst.add(sol);
			}
		}
		
		return shade_lst;
	}
	
	
    /**
     * Retrieves a shading solution.
     * @param aId
     */
	public Shading getShadingSolutionById(String aId) {
		// Returns the first shading, in unit order, whose id field equals aId, or null when none
		// does.
		for (Unit unit : this.mUnitLst) {
			List<Shading> solution_lst = unit.getShadingSolutionLst();			
			for (Shading sol : solution_lst) {
				if (sol.m_Id.equals(aId)) return sol;
			}
		}
		
		return null;
	}
	
	
	public String getWinterZone() {
		return ProjectData.getWinterZone(this);
	}

	
	public String getSummerZone() {
		return ProjectData.getSummerZone(this);
	}

	
	public boolean isUseElementsWithSoilSimplification() {
		return mUseElementsWithSoilSimplification;
	}

	
	public void setUseElementsWithSoilSimplification(boolean aUseElementsWithSoilSimplification) {
		mUseElementsWithSoilSimplification = aUseElementsWithSoilSimplification;
	}
	
	
	public REHContextTypeEn getRehContextType() {
		return mRehContextType;
	}


	public void setRehContextType(REHContextTypeEn aRehContextType) {
		mRehContextType = aRehContextType;
	}

	
	public CertEmissionContextEn getCertificateContext() {
		return mCertificateContext;
	}


	public void setCertificateContext(CertEmissionContextEn aCertificateMotive) {
		mCertificateContext = aCertificateMotive;
	}


	public CertEmissionMotiveEn getCertificateMotive() {
		return mCertificateMotive;
	}

    
    public void setCertificateMotive(CertEmissionMotiveEn aCertificateMotive) {
    	mCertificateMotive = aCertificateMotive;
    }

    
    public void rotateBuilding(int aNocts) {
    	// Applies the same rotation to every unit in the list, improvement measures included.
    	for (Unit frac : mUnitLst) frac.rotateUnit(aNocts);
    }

    
    public void mirrorBuilding(OrientationEn aAxis) {
    	for (Unit frac : mUnitLst) frac.mirrorUnit(aAxis);
    }
    
        
    public boolean isVentilationProfileSimplePercentage() {
    	return this.mIsVentilationProfileSimplePercentage;
    }
    
    
	public void setVentilationProfileSimplePercentage(boolean aIsSimple) {
		mIsVentilationProfileSimplePercentage = aIsSimple;
	}
	
	
	public boolean isRecsWindowArea30Pc() {
		return mRecsWindowArea30Pc;
	}
	

	public void setRecsWindowArea30Pc(boolean aRecsWindowArea30Pc) {
		mRecsWindowArea30Pc = aRecsWindowArea30Pc;
	}

    
	public void rotateFraction(Unit aUnit, int aNocts, boolean aIncludeImprovements) {
		// Matches by unit id rather than object identity. Improvement measures linked to that id
		// rotate only when aIncludeImprovements is true, and the second test is separate from the
		// first, so it is checked for every unit.
		int id = aUnit.getUnitId();
		for (Unit frac : mUnitLst) {
			if (frac.getUnitId() == id) {
				frac.rotateUnit(aNocts);
			}
			if (frac.isImprovementMeasure() && frac.getImprovementAssociatedToFId() == id && aIncludeImprovements) {
				frac.rotateUnit(aNocts);
			}

		}
	}

    
	public void mirrorFraction(Unit aUnit, OrientationEn aAxis, boolean aIncludeImprovements) {
		// Same matching rules as rotateFraction, mirroring instead of rotating.
		int id = aUnit.getUnitId();
		for (Unit frac : mUnitLst) {
			if (frac.getUnitId() == id) {
				frac.mirrorUnit(aAxis);
			}
			if (frac.isImprovementMeasure() && frac.getImprovementAssociatedToFId() == id && aIncludeImprovements) {
				frac.mirrorUnit(aAxis);
			}
			
		}
	}
	
	
	public List<PreferencesKey> getUserVars(){
		return mUserVars;
	}
	
	
	public Page2TypeEn getPage2Type() {
		return mPage2type;
	}

	
	public void setPage2Type(Page2TypeEn aPageType) {
		mPage2type = aPageType;
	}

	
	public boolean isConservatoriaInscriptionMissing() {
		return mConservatoriaInscriptionMissing;
	}

	
	public void setConservatoriaInscriptionMissing(boolean conservatoriaInscriptionMissing) {
		this.mConservatoriaInscriptionMissing = conservatoriaInscriptionMissing;
	}

	
	/**
	 * Removes improvement measures whose associated unit id matches no unit in the list.
	 * Candidates are gathered first and removed afterwards, because removing during the for-each
	 * over mUnitLst would throw ConcurrentModificationException.
	 */
	public void clearPhantomFractions() {
		List<Unit> torem = new ArrayList<Unit>();
		
		for (Unit frac : this.mUnitLst) {
			if (frac.isImprovementMeasure()) {
				int assid = frac.getImprovementAssociatedToFId();
				// getFraction searches every unit, improvement measures included, so a measure
				// linked to the id of another measure is kept.
				Unit fmaster = this.getFraction(assid);
				if (fmaster == null) {
					torem.add(frac);
				}
			}
		}
		
		for (Unit frac : torem) {
			mUnitLst.remove(frac);
		}
	}

	
	/**
	 * Linear scan comparing keys with equals; returns the first match or null, which the typed
	 * getters turn into their default.
	 */
	private PreferencesKey getVarForKey(String key) {
		for (PreferencesKey pkey : this.mUserVars) {
			if (pkey.FKey.equals(key)) return pkey;
		}
		
		return null;
	}
	
	
	public String getStringVar(String key) {
		return this.getStringVar(key, "");
	}
	
	
	/**
	 * Returns the string slot whatever type the variable was last set with; a key set only through
	 * the int overload gives back FStringValue, not the number as text.
	 */
	public String getStringVar(String key, String def) {
		PreferencesKey pkey = this.getVarForKey(key);
		
		if (pkey == null) return def;
		
		return pkey.FStringValue;
	}
		
	
	/**
	 * Retorna path para variável.
	 * Não aplica conversão de path à instalação.
	 * @param key
	 * @param def
	 */
	private String getPathVar(String key, String def) {
		PreferencesKey pkey = this.getVarForKey(key);
		
		if (pkey == null) return def;
		
		return pkey.FPathValue;
	}

	
	private int getIntVar(String key, int def) {
		PreferencesKey pkey = this.getVarForKey(key);
		
		if (pkey == null) return def;
		
		return pkey.FIntValue;
	}

	
	/**
	 * Absent keys read as 0.
	 */
	public double getFloatVar(String key) {
		return this.getFloatVar(key, 0);
	}
	
	private double getFloatVar(String key, double def) {
		PreferencesKey pkey = this.getVarForKey(key);
		
		if (pkey == null) return def;
		
		return pkey.FDoubleValue;
	}

	
	/**
	 * Absent keys read as false.
	 */
	public boolean getBoolVar(String key) {
		return this.getBoolVar(key, false);
	}
	
	public boolean getBoolVar(String key, boolean def) {
		PreferencesKey pkey = this.getVarForKey(key);
		
		if (pkey == null) return def;
		
		return pkey.FBoolValue;
	}

	
	/**
	 * Creates the entry on first use and otherwise overwrites it. The type tag becomes STRING
	 * while the other value slots keep what they held, and the overloads below follow the same
	 * pattern for their own slot and tag.
	 */
	public void setVar(String key, String value) {
		PreferencesKey pkey = this.getVarForKey(key);
		
		if (pkey == null) {
			pkey = new PreferencesKey();
			pkey.FKey = key;
			mUserVars.add(pkey);
		}
		
		pkey.FStringValue = value;
		pkey.FType = PreferenceEn.STRING;
	}

	
	public void setPathVar(String key, String value) {
		PreferencesKey pkey = this.getVarForKey(key);
		
		if (pkey == null) {
			pkey = new PreferencesKey();
			pkey.FKey = key;
			mUserVars.add(pkey);
		}
		
		pkey.FPathValue = value;
		pkey.FType = PreferenceEn.PATH;
	}
	

	public void setVar(String key, int value) {
		PreferencesKey pkey = this.getVarForKey(key);
		
		if (pkey == null) {
			pkey = new PreferencesKey();
			pkey.FKey = key;
			mUserVars.add(pkey);
		}
		
		pkey.FIntValue = value;
		pkey.FType = PreferenceEn.INTEGER;
	}

	
	public void setVar(String key, double value) {
		PreferencesKey pkey = this.getVarForKey(key);
		
		if (pkey == null) {
			pkey = new PreferencesKey();
			pkey.FKey = key;
			mUserVars.add(pkey);
		}
		
		pkey.FDoubleValue = value;
		pkey.FType = PreferenceEn.DOUBLE;
	}

	
	public void setVar(String key, boolean value) {
		PreferencesKey pkey = this.getVarForKey(key);
		
		if (pkey == null) {
			pkey = new PreferencesKey();
			pkey.FKey = key;
			mUserVars.add(pkey);
		}
		
		pkey.FBoolValue = value;
		pkey.FType = PreferenceEn.BOOLEAN;
	}

	
	/**
	 * Ignores a unit whose id is already present and gives the caller no signal; the scan runs
	 * through the whole list even after a clash.
	 */
	public void addFraction(Unit unit) {
		boolean error = false;
		for (Unit frac: mUnitLst) {
			if (frac.getUnitId() == unit.getUnitId()) {
				error = true;
			}
		}
		if (!error) this.mUnitLst.add(unit);
	}
	

	public String getBackupSaveName() {
		return mBackupSaveName;
	}

	 
	public Concelho getConcelho() {
		return mConcelho;
	}

    
	public String getConservatoriaInsc() {
		return mConservatoriaInsc;
	}

	
	public String getConservatoriaName() {
		return mConservatoriaName;
	}

	
	public int getConservatoriaNumber() {
		return mConservatoriaNumber;
	}

	
	public int getConstAltitude() {
		return mConstructionAltitude;
	}

	
	public double getConstDistanceShore() {
		return mConstructionDistanceShore;
	}

	
	public String getConstructionAddress() {
		return mConstructionAddress;
	}
	

	public String getBusinessVenture() {
		return mBusinessVenture;
	}

	
	public int getConstYear(boolean finalValue) {
		// With finalValue true, only codes 1 to 10 are converted. For example, a stored 10 goes
		// through ConstructionYearEn.fromValue and its final year is returned, while a stored 1995
		// lies outside that range and comes back unchanged.
		int year = mConstructionYear;
		if (finalValue && year > 0 && year < 11) {
			ConstructionYearEn cyear = ConstructionYearEn.fromValue(year);
			year = cyear.toFinalYear();
		}
		
		return year;
	}
	

	public Date getDate() {
		return mExecutionDate;
	}


	public People getDesigner() {
		return mDesigner;
	}


	public ExposureEn getExposure() {
		return mExposure;
	}


	public String getFileName() {
		// Turns a null file name into an empty string on read as well as in setFileName, so
		// callers never receive null.
		if (mFileName == null) mFileName = "";
		return mFileName;
	}


	public Unit getFraction(int id) {
		// First unit in list order with that id, improvement measures included, or null.
		for (Unit unit: mUnitLst) {
			if (unit.getUnitId() == id) return unit;
		}
		
		return null;
	}

	
	public Unit getFractionByName(String name) {
		// Compares each unit's name with equals and returns the first match, or null.
		for (Unit unit: mUnitLst) {
			if (unit.getName().equals(name)) return unit;
		}
		
		return null;
	}
	
	
	public int getLastFractionId() {
		// Starts at -1, so an empty list returns -1; otherwise returns the largest id present.
		int id = -1;
		for (Unit unit: mUnitLst) {
			if (unit.getUnitId() > id) {
				id = unit.getUnitId();
			}
		}
		return id;
	}

	
	public List<Unit> getUnitLst() {
		return mUnitLst;
	}

	
	public List<Unit> getUnitLst(boolean incVirtual) {
		// With incVirtual true the live list is returned, so changes to it change the project;
		// with false a new list holding only base units is built.
		if (incVirtual) return mUnitLst;
		else {
			List<Unit> rlst = new ArrayList<Unit>();
			for (Unit frac : this.mUnitLst) {
				if (!frac.isImprovementMeasure())
					rlst.add(frac);
			}
			
			return rlst;
		}
	}

	
	public List<Unit> getImprovementMeasuresForUnit(Unit base) {
		List<Unit> improvements = new ArrayList<Unit>();

		// Reads the fields directly and compares the base unit's own id with each improvement
		// measure's associated id.
		for (Unit unit : mUnitLst) {
			if (unit.mIsImprovementMeasure && unit.mImprovementAssociatedToUId == base.mUnitId) {
				improvements.add(unit);
			}
		}

		return improvements;
	}

	
	public Freguesia getFreguesia() {
		return mFreguesia;
	}


	public Map<Integer, Double> getFuelPrices() {
		return mFuelPrices;
	}


	public String getMajorPostalCode() {
		return mMajorPostalCode;
	}


	public String getMatrizNumber() {
		return mMatrizNumber;
	}


	public String getMinorPostalCode() {
		return mMinorPostalCode;
	}


	public int getNewFractionId() {
		// Unlike getLastFractionId, the scan starts at 0, so an empty list or one with only
		// non-positive ids gives 1, and ids 3 and 7 give 8. Ids freed by removal are reused only
		// when they were the largest.
		int h_id = 0;
		for (Unit unit: mUnitLst) {
			if (unit.getUnitId() > h_id) {
				h_id = unit.getUnitId();
			}
		}
		return h_id + 1;
	}

	
	public People getOwner() {
		return mOwner;
	}

	
	public String getPlace() {
		return mPlace;
	}

	
	public String getProjectCode() {
		return mProjectCode;
	}

	
	public String getProjectDesignation() {
		return mProjectDesignation;
	}

	
	public int getProjectId() {
		return mProjectId;
	}

	
	public RegionsEn getRegion() {
		// A null concelho, or any sub-region other than A and M, maps to the mainland value PC.
		RegionsEn region = RegionsEn.PC;

		if (mConcelho != null) {
			if (mConcelho.getSubRegion() == SubRegionsEn.A) {
				region = RegionsEn.A;
			} else if (mConcelho.getSubRegion() == SubRegionsEn.M) {
				region = RegionsEn.M;
			} else {
				region = RegionsEn.PC;
			}
		}
		return region;
	}

	
	public ProjectSolutions getSolutions() {
		return mSolutions;
	}


	public String getStructureType() {
		return mStructureType;
	}


	public List<SurroundingSolution> getSurroundingSolutionsNotUsed() {
		// A catalogue solution counts as used as soon as one unit reports it; the unused ones are
		// returned in catalogue order.
		List<SurroundingSolution> surr_sol_lst = this.mSolutions.getSurroundingSolutions();
		List<SurroundingSolution> rem_sol = new ArrayList<SurroundingSolution>();
		
		for (SurroundingSolution surrsol : surr_sol_lst) {
			boolean is_used = false;
			for (Unit unit : this.mUnitLst) {
				if (unit.isSurroundingSolutionUsed(surrsol)) {
					is_used = true;
					break;
				}
			}
			
			if (!is_used) rem_sol.add(surrsol);
		}
		
		return rem_sol;
	}

	
	public People getTechnician() {
		return mTechnician;
	}
	
	public People getSupervisor() {
		return mSupervisor;
	}

	/**
	 * Determine terrain characteristics.
	 */
	public TerrainTypeEn getTerrainRoughness() {
		// URBANA gives roughness 1, RURAL_PERIFERICA gives roughness 2, and every other exposure,
		// null included, gives roughness 3.
		if              (mExposure == ExposureEn.URBANA) {
			return TerrainTypeEn.ROUGHNESS_1;
		}
		else if (mExposure == ExposureEn.RURAL_PERIFERICA) {
			return TerrainTypeEn.ROUGHNESS_2;		
		}
		else {
			return TerrainTypeEn.ROUGHNESS_3;		
		}			
	}
	
	
	public List<Unit> getVirtualFractionsForFraction(int aFId) {
		// Collects, in list order, the improvement measures linked to the given base unit id,
		// reading the link through getters.
		List<Unit> flst = new ArrayList<Unit>();
		
		for (Unit frac : this.mUnitLst) {
			if (frac.isImprovementMeasure() && frac.getImprovementAssociatedToFId() == aFId) {
				flst.add(frac);
			}
		}
		
		return flst;
	}

	
	public WindowSolution getWindowSolutionByCode(String code) {
		return this.mSolutions.getWindowSolutionByCode(code);
	}

	
	public List<WindowSolution> getWindowSolutions() {
		return this.mSolutions.getWindowSolutions();
	}


	public List<WindowSolution> getWindowSolutionsNotUsed() {
		List<WindowSolution> win_sol_lst = this.mSolutions.getWindowSolutions();
		List<WindowSolution> rem_lst = new ArrayList<WindowSolution>();
		
		for (WindowSolution winsol : win_sol_lst) {
			boolean is_used = false;
			for (Unit unit : this.mUnitLst) {
				if (unit.isWindowSolutionUsed(winsol)) {
					is_used = true;
					break;
				}
			}
			
			if (!is_used) rem_lst.add(winsol);
		}
		
		return rem_lst;
	}
	
	
	public boolean isChanged() {
		return mIsChanged;
	}
	

	public boolean isUseLtbSimplification() {
		return mUseLtbSimplification;
	}


	public boolean isUseNhpSimplification() {
		return mUseNhpSimplification;
	}


	public void removeFraction(Unit aUnit) {
		// Removes by equals; improvement measures linked to the removed unit stay in the list
		// until clearPhantomFractions runs.
		this.mUnitLst.remove(aUnit);
	}


	/**
	 * Substitui o sombreamento pelo sombreamento substituto em todas as frações.
	 * @param aPrevShading
	 * @param aNewShading
	 */
	public void replaceShading(Shading aPrevShading, Shading aNewShading) {
		for (Unit unit : mUnitLst) {
			unit.replaceShading(aPrevShading, aNewShading);
		}
	}


	/**
	 * Troca solução de revestimento exterior.
	 * @param prevId
	 * @param solution
	 */
	public void replaceSurroundingSolution(String prevId, SurroundingSolution solution) {
		// The catalogue is updated first and then each unit, so the catalogue and the units end up
		// with the same replacement.
		this.mSolutions.replaceSurroundingSolution(prevId, solution);
		for (Unit unit : this.mUnitLst) {
			unit.replaceSurroundingSolution(prevId, solution);
		}
	}
	
	
	public void replaceWindowSolution(String prevId, WindowSolution solution) {
		this.mSolutions.replaceWindowSolution(prevId, solution);
		for (Unit unit : this.mUnitLst) {
			unit.replaceWindowSolution(prevId, solution);
		}
	}


	public void setBackupSaveName(String backupSaveName) {
		this.mBackupSaveName = backupSaveName;
	}


	public void setChanged(boolean isChanged) {
		this.mIsChanged = isChanged;
	}
	

	public void setConcelho(Concelho concelho) {
		// The region is read before and after the change because only a move into or out of region
		// A calls updateTecSystemsFpu on every unit. For example, PC to M updates nothing, while
		// PC to A or A to M updates all units; a null concelho counts as PC.
		RegionsEn before = this.getRegion();
		this.mConcelho = concelho;
		RegionsEn after = this.getRegion();
		
		if (before != after) {
			if (before == RegionsEn.A || after == RegionsEn.A) {
				for (Unit unit : mUnitLst) {
					unit.updateTecSystemsFpu();
				}
			}
		}
	}

	
	public void setConservatoriaInsc(String conservatoriaInsc) {
		mConservatoriaInsc = conservatoriaInsc;
	}


	public void setConservatoriaName(String conservatoriaName) {
		mConservatoriaName = conservatoriaName;
	}


	public void setConservatoriaNumber(int conservatoriaNumber) {
		mConservatoriaNumber = conservatoriaNumber;
	}


	public void setConstAltitude(int constAltitude) {
		mConstructionAltitude = constAltitude;
	}


	public void setConstDistanceShore(double constDistanceShore) {
		mConstructionDistanceShore = constDistanceShore;
	}


	public void setConstructionAddress(String constructionAddress) {
		mConstructionAddress = constructionAddress;
	}

	
	public void setBusinessVenture(String name) {
		mBusinessVenture = name;
	}


	public void setConstYear(int constYear) {
		mConstructionYear = constYear;
	}


	public void setDate(Date date) {
		mExecutionDate = date;
	}


	public void setDesigner(People designer) {
		mDesigner = designer;
	}


	public void setExposure(ExposureEn exposure) {
		mExposure = exposure;
	}


	public void setFileName(String fileName) {
		// A null name is stored as the empty string.
		if (fileName == null) fileName = "";
		mFileName = fileName;
	}

	
	public void setUnitLst(List<Unit> unitLst) {
		mUnitLst = unitLst;
	}

	
	public void setFreguesia(Freguesia freguesia) {
		mFreguesia = freguesia;
	}


	public void setFuelPrice(int aFuel, double aPrice) {
		// Updates the existing entry in place when the fuel id is found and adds it otherwise, so
		// the map ends with one price for that id. aFuel is boxed to Integer for the key
		// comparison.
		boolean found = false;
		for (Map.Entry<Integer, Double> entry : mFuelPrices.entrySet()) {
			if (entry.getKey().equals(aFuel)) {
				found = true;
				entry.setValue(aPrice);
				break;
			}
		}
		
		if (!found) mFuelPrices.put(aFuel, aPrice);
	}


	public void setFuelPrices(Map<Integer, Double> fuelPrices) {
		mFuelPrices = fuelPrices;
	}


	public void setMajorPostalCode(String majorPostalCode) {
		mMajorPostalCode = majorPostalCode;
	}


	public void setMatrizNumber(String matrizNumber) {
		mMatrizNumber = matrizNumber;
	}


	public void setMinorPostalCode(String minorPostalCode) {
		mMinorPostalCode = minorPostalCode;
	}


	public void setOwner(People aOwner) {
		mOwner = aOwner;
	}


	public void setPlace(String aPlace) {
		mPlace = aPlace;
	}


	public void setProjectCode(String aProjectCode) {
		// An empty code is replaced by the fixed default "Edifício"; a null code throws
		// NullPointerException because equals is called on it.
		if(aProjectCode.equals("")){
			aProjectCode = "Edifício";
		}
		mProjectCode = aProjectCode;
	}


	public void setProjectDesignation(String aProjectDesignation) {
		mProjectDesignation = aProjectDesignation;
	}


	public void setProjectId(int aProjectId) {
		mProjectId = aProjectId;
	}
	

	public void setSolutions(ProjectSolutions aSolutions) {
		mSolutions = aSolutions;
	}


	public void setStructureType(String aStructureType) {
		mStructureType = aStructureType;
	}


	public void setTechnician(People aTechnician) {
		mTechnician = aTechnician;
	}
	
	
	public void setSupervisor(People aPeople) {
		mSupervisor = aPeople;
	}
	

	public void setUseNtseLtb(boolean aUseNtseLtb) {
		// Sets the LTB simplification flag that isUseLtbSimplification reads; setUseNtseNhp does
		// the same for the NHP flag.
		mUseLtbSimplification = aUseNtseLtb;
	}


	public void setUseNtseNhp(boolean aUseNtseNhp) {
		mUseNhpSimplification = aUseNtseNhp;
	}


	public void copyNHPlaceToFractions(NHPlace aNhPlace, List<String> aUnitLst) {
		// Copy routine also used by the other copy methods. Each named unit gets a clone with a
		// reset object number, under the first free name among the original, name_1, name_2 and so
		// on.
		if (aNhPlace != null) {
			for (String frac_name : aUnitLst) {
				Unit unit = this.getFractionByName(frac_name);
				if (unit != null) {
					try {
						NHPlace ins_nhplace = aNhPlace.clone();
						ins_nhplace.resetObjectNumberId();
						String new_name = aNhPlace.getName();
						boolean exists_nhplace = true;
						int num = 0;
						while (exists_nhplace) {
							NHPlace nh_exists = unit.getNotHeatedPlaceByName(new_name);
							if (nh_exists == null) {
								exists_nhplace = false; 
							}
							else {
								num += 1;
								new_name = aNhPlace.getName() + "_" + num;
							}
						}
						ins_nhplace.setName(new_name);
						unit.addNotHeatedPlace(ins_nhplace);
					} catch (CloneNotSupportedException e) {}
				}
			}			
		}
	}

	
	public void copyWindowToFractions(Window aWindow, List<String> aUnitLst) {
		// Same scheme as copyThermalBridgeToFractions, applied to windows: an attached unheated
		// place is resolved by name in the target unit and copied there first when it is missing.
		if (aWindow != null) {
			for (String frac_name : aUnitLst) {
				Unit unit = this.getFractionByName(frac_name);
				if (unit != null) {
					try {
						Window ins_window = aWindow.clone();
						ins_window.resetObjectNumberId();
						if (aWindow.getNotHeatedPlace() != null) {
							NHPlace nhp = unit.getNotHeatedPlaceByName(aWindow.getNotHeatedPlace().getName());
							if (nhp == null) {
								this.copyNHPlaceToFractions(aWindow.getNotHeatedPlace(), Arrays.asList(frac_name));
								nhp = unit.getNotHeatedPlaceByName(aWindow.getNotHeatedPlace().getName()); 
							}
							ins_window.setNotHeatedPlace(nhp);
						}
						String new_name = aWindow.getName();
						boolean exists_window = true;
						int num = 0;
						while (exists_window) {
							Window nh_exists = unit.getWindowByName(new_name);
							if (nh_exists == null) {
								exists_window = false; 
							}
							else {
								num += 1;
								new_name = aWindow.getName() + "_" + num;
							}
						}
						ins_window.setName(new_name);
						unit.addWindow(ins_window);
					} catch (CloneNotSupportedException e) {}
				}
			}			
		}
	}


	public void copySurroundingToFractions(Surrounding aSurr, List<String> aUnitLst) {
		// Same scheme for surroundings, resolving their unheated place the same way.
		if (aSurr != null) {
			for (String frac_name : aUnitLst) {
				Unit unit = this.getFractionByName(frac_name);
				if (unit != null) {
					try {
						Surrounding ins_surr = aSurr.clone();
						ins_surr.resetObjectNumberId();
						if (aSurr.getNotHeatedPlace() != null) {
							NHPlace nhp = unit.getNotHeatedPlaceByName(aSurr.getNotHeatedPlace().getName());
							if (nhp == null) {
								this.copyNHPlaceToFractions(aSurr.getNotHeatedPlace(), Arrays.asList(frac_name));
								nhp = unit.getNotHeatedPlaceByName(aSurr.getNotHeatedPlace().getName()); 
							}
							ins_surr.setNotHeatedPlace(nhp);
						}
						String new_name = aSurr.getName();
						boolean exists_surr = true;
						int num = 0;
						while (exists_surr) {
							Surrounding nh_exists = unit.getSurroundingByName(new_name);
							if (nh_exists == null) {
								exists_surr = false; 
							}
							else {
								num += 1;
								new_name = aSurr.getName() + "_" + num;
							}
						}
						ins_surr.setName(new_name);
						unit.addSurrounding(ins_surr);
					} catch (CloneNotSupportedException e) {}
				}
			}			
		}
	}


	public boolean isChangedFromBackup() {
		return mIsChangedFromBackup;
	}


	public void setChangedFromBackup(boolean aIsChangedFromBackup) {
		mIsChangedFromBackup = aIsChangedFromBackup;
	}
	

	public int getNumberFloors() {
		return mNumberFloors;
	}


	public void setNumberFloors(int aNumberFloors) {
		mNumberFloors = aNumberFloors;
	}


	public int getUndergroundFloors() {
		return mUnderGroundFloors;
	}

	
	public void setUndergroundFloors(int aNumber) {
		mUnderGroundFloors = aNumber;
	}


	public boolean solutionExistsInSorroundings(SurroundingSolution aSol) {
		// Returns true at the first unit that uses the solution.
		for (Unit unit : this.mUnitLst) {
			if (unit.solutionExistsInSurroundings(aSol)) return true;
		}
		
		return false;
	}


	public void toInterface(BuildingImporterInterface aInter) {
		// Copies process, location, exposure and owner data into the importer interface. Concelho
		// and freguesia names are set only when present, and the expert name and number come from
		// the user variables "perito" and "numperito".
		aInter.m_processType = mProcessType;
		aInter.m_constructionYear = mConstructionYear;
		aInter.m_constructionAddress = mConstructionAddress;
		aInter.m_majorPostalCode = mMajorPostalCode;
		aInter.m_minorPostalCode = mMinorPostalCode;
		aInter.m_place = mPlace;
		if (mConcelho != null) aInter.m_concelho = mConcelho.getName();
		if (mFreguesia != null) aInter.m_freguesia = mFreguesia.getName();
		aInter.m_exposure = mExposure;
		aInter.m_ownerName = mOwner.getName(); 
		aInter.m_ownerAddressStreet = mOwner.getAddress();
		aInter.m_ownerAddressMajorPostalCode = mOwner.getMajorpcode();
		aInter.m_ownerAddressMinorPostalCode = mOwner.getMinorpcode();
		aInter.m_ownerAddressDoor = mOwner.getDoor();
		aInter.m_ownerAddressFloor = mOwner.getFloor();
		aInter.m_ownerVat = mOwner.getNif();
		
		aInter.m_expertName = this.getStringVar("perito");
		aInter.m_expertNumber = this.getStringVar("numperito");
	}
 
		
	public void fromInterface(BuildingImporterInterface aInter) {
		// Reverse of toInterface: the concelho is looked up in the climate database by name, and
		// the freguesia within that concelho.
		mProcessType = aInter.m_processType;
		mConstructionYear = aInter.m_constructionYear;
		mConstructionAddress = aInter.m_constructionAddress;
		mMajorPostalCode = aInter.m_majorPostalCode;
		mMinorPostalCode = aInter.m_minorPostalCode;
		mPlace = aInter.m_place;
		
		try {
			// A failure here is printed and ignored, so the project keeps its previous concelho.
			List<Concelho> concelhoLst = ClimaDBase.getConcelhoLst(null);
			
			for (Concelho conc : concelhoLst) {
				String cname = conc.getName().toUpperCase();
				// Stored names are upper-cased, but m_concelho is compared as it is, so only an
				// upper-case importer value can match. On no match, mConcelho and
				// mWasConcelhoDefined keep their previous values.
				if (cname.equals(aInter.m_concelho)) {
					mWasConcelhoDefined = aInter.m_concelhoDefined;
					mConcelho = conc;
					break;
				}
			}
		} catch (EUserException e) {
			e.printStackTrace();
		}
		
		// Uses whichever concelho is current, including the previous one when no name matched.
		if (mConcelho != null) {
			boolean found = false;
			for (Freguesia freg : mConcelho.getFreguesiasLst()) {
				if (freg.getName().toUpperCase().equals(aInter.m_freguesia)) {
					mFreguesia = freg;
					found = true;
					break;
				}
			}
			
			// Falls back to the first freguesia of the concelho when no name matches; an empty
			// freguesia list makes get(0) throw IndexOutOfBoundsException.
			if (!found) mFreguesia = mConcelho.getFreguesiasLst().get(0);
		}
		
		mExposure = aInter.m_exposure;
		mOwner.setName(aInter.m_ownerName); 
		mOwner.setAddress(aInter.m_ownerAddressStreet);
		mOwner.setMajorpcode(aInter.m_ownerAddressMajorPostalCode);
		mOwner.setMinorpcode(aInter.m_ownerAddressMinorPostalCode);
		mOwner.setDoor(aInter.m_ownerAddressDoor);
		mOwner.setFloor(aInter.m_ownerAddressFloor);
		mOwner.setNif(aInter.m_ownerVat);

		// Stored as string user variables under the same keys that toInterface reads back.
		this.setVar("perito", aInter.m_expertName);
		this.setVar("numperito", aInter.m_expertNumber);
	}
	
	
	public int getNumberOfUnits() {
		// Counts base units only; improvement measures are left out.
		int n = 0;
		for (Unit frac : this.mUnitLst) {
			if (!frac.isImprovementMeasure()) n += 1;
		}
		
		return n;
	}


	public void clearAutomaticGlobalResultsMeasures() {
		// Base units clear their own automatic global-results measure. Improvement measures tied
		// to a global-results measure are collected and removed after the loop, so the list is not
		// changed while it is iterated.
		List<Unit> removeLst = new ArrayList<Unit>();
		for (Unit unit : this.mUnitLst) {
			if (!unit.mIsImprovementMeasure) unit.clearAutomaticGlobalResultsMeasure();
			else {
				if (unit.mIsAssociatedWithGlobalResultsMeasure) removeLst.add(unit);
			}
		}
		
		for (Unit unit : removeLst) {
			mUnitLst.remove(unit);
		}
	}
	

	/**
	 * Builds a JSON object with type BUILDING and id 0. Calculation settings, location, solutions,
	 * fuel prices, user variables and units are written for every conversion type; identification
	 * fields, document flags and the four people are added only for TO_SAVE.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJSon(JSonConvertTypeEn atype) {
        JSONArray userVars, unitList, fuelPrices;
        JSONObject obj, concelhoJson, freguesiaJson, solutionsJson, peopleJson;
        
		obj = new JSONObject();
        
		obj.put("__TYPE__", JSonObjectTypeEn.BUILDING);
		obj.put("__ID__", 0);

        
		obj.put("ConstructionYear", mConstructionYear);
		obj.put("ConstructionAltitude", mConstructionAltitude);
		obj.put("ConstructionDistanceShore", mConstructionDistanceShore);
		// Dates are written with Date.toString, so reading them back needs a parser for that text
		// format.
		obj.put("ExecutionDate", mExecutionDate.toString());
		obj.put("Exposure", mExposure);
        obj.put("UseNhpSimplification", mUseNhpSimplification);
        obj.put("UseLtbSimplification", mUseLtbSimplification);
        obj.put("ProcessType", mProcessType);
		obj.put("ProcessDate", mProcessDate.toString());
		obj.put("UseElementsWithSoilSimplification", mUseElementsWithSoilSimplification);
        obj.put("RecsWindowArea30Pc", mRecsWindowArea30Pc);
        obj.put("IsVentilationProfileSimplePercentage", mIsVentilationProfileSimplePercentage);
        obj.put("OperationType", mOperationType);
        obj.put("ConsiderNorthWindowsAreaInAenv", mConsiderNorthWindowsAreaInAenv);
        obj.put("LimitITE54UValuesToTables", mLimitITE54UValuesToTables);
        obj.put("SummerShadingEqualWinterAffectsAll", mSummerShadingEqualWinterAffectsAll);
        		
		concelhoJson = new JSONObject();
		// mConcelho and mFreguesia are dereferenced without a null check, so a project with no
		// location set throws NullPointerException here.
		mConcelho.toJSon(concelhoJson, atype);
	    obj.put("Concelho", concelhoJson);
        
	    freguesiaJson = new JSONObject();
	    mFreguesia.toJSon(freguesiaJson, atype);
	    obj.put("Freguesia", freguesiaJson);
        
	    solutionsJson = new JSONObject();
	    mSolutions.toJSon(solutionsJson, atype);
	    obj.put("Solutions", solutionsJson);
               
	    fuelPrices = new JSONArray();
	    for (Map.Entry<Integer, Double> entry : mFuelPrices.entrySet()) {
	    	JSONObject entryObj = new JSONObject();
	    	entryObj.put("Fuel", entry.getKey());
	    	entryObj.put("Value", entry.getValue());
	    	fuelPrices.add(entryObj);
	    }
	    
	    // Empty collections are left out rather than written as empty arrays, so a reader must
	    // treat a missing key as empty.
	    if (!fuelPrices.isEmpty()) obj.put("FuelPrices", fuelPrices);
		
        userVars = new JSONArray();
        for (PreferencesKey preference: mUserVars) {
        	JSONObject preferenceJson = new JSONObject();
        	preference.toJSon(preferenceJson, atype);
        	userVars.add(preferenceJson);
        }
        
        if (!userVars.isEmpty()) obj.put("UserVars", userVars);
        
        
        unitList = new JSONArray();
        for (Unit unit: this.mUnitLst) {
        	JSONObject unitJson = new JSONObject();
        	unit.toJSon(unitJson, atype);
        	unitList.add(unitJson);
        }
        
        if (!unitList.isEmpty()) obj.put("Units", unitList);
        
        // Only TO_SAVE writes the fields below; other conversion types leave out names, codes,
        // addresses, document flags and the four people.
        if (atype == JSonConvertTypeEn.TO_SAVE) {
       	    obj.put("SimplifiedNorthShadingsAlwaysWithout", mSimplifiedNorthShadingsAlwaysWithout);
    	    obj.put("ProjectDesignation", mProjectDesignation);
            obj.put("ProjectCode", mProjectCode);
            obj.put("ConstructionAddress", mConstructionAddress);
            obj.put("BusinessVenture", mBusinessVenture);
            obj.put("MajorPostalCode", mMajorPostalCode);
            obj.put("MinorPostalCode", mMinorPostalCode);
            obj.put("Place", mPlace);
            obj.put("ConservatoriaNumber", mConservatoriaNumber);
            obj.put("ConservatoriaName", mConservatoriaName);
            obj.put("ConservatoriaInsc", mConservatoriaInsc);
            obj.put("ConservatoriaInscriptionMissing", mConservatoriaInscriptionMissing);
            obj.put("MatrizNumber", mMatrizNumber);
            obj.put("Page2type", mPage2type);
            obj.put("FileName", mFileName);
            obj.put("StructureType", mStructureType);
            obj.put("BackupSaveName", mBackupSaveName);
            obj.put("NumberFloors", mNumberFloors);
            obj.put("UnderGroundFloors", mUnderGroundFloors);
            obj.put("WasConcelhoDefined", mWasConcelhoDefined);
            obj.put("BuildingFractionsType", mBuildingFractionsType);
            obj.put("BuildingUsageType", mBuildingUsageType);
            obj.put("RehContextType", mRehContextType);
            obj.put("CertificateContext", mCertificateContext);
            obj.put("CertificateMotive", mCertificateMotive);
            obj.put("AllowAgravHorizontalElements", mAllowAgravHorizontalElements);

            obj.put("SurveyDateAndHourEqual", mSurveyDateAndHourEqual);
            obj.put("ExportImprovementMeasuresPotentialCalculation", mExportImprovementMeasuresPotentialCalculation);
            obj.put("SocialHouse", mSocialHouse);
            
            obj.put("AllREHProcessImagesAreEqual", m_allREHProcessImagesAreEqual);
            obj.put("AllRECSProcessImagesAreEqual", m_allRECSProcessImagesAreEqual);

            obj.put("AllREHRPDocumentsAreEqual", m_allREHRPDocumentsAreEqual);
            obj.put("AllRECSRPDocumentsAreEqual", m_allRECSRPDocumentsAreEqual);

            obj.put("AllREHFCDocumentsAreEqual", m_allREHFCDocumentsAreEqual);
            obj.put("AllRECSFCDocumentsAreEqual", m_allRECSFCDocumentsAreEqual);

            obj.put("AllREHRVDocumentsAreEqual", m_allREHRVDocumentsAreEqual);
            obj.put("AllRECSRVDocumentsAreEqual", m_allRECSRVDocumentsAreEqual);

            obj.put("AllREHLevDocumentsAreEqual", m_allREHLevDocumentsAreEqual);
            obj.put("AllRECSLevDocumentsAreEqual", m_allRECSLevDocumentsAreEqual);

            obj.put("AllREHRSolDocumentsAreEqual", m_allREHRSolDocumentsAreEqual);
            obj.put("AllRECSRSolDocumentsAreEqual", m_allRECSRSolDocumentsAreEqual);
            
            obj.put("AllREHOtherDocumentsAreEqual", m_allREHOtherDocumentsAreEqual);
            obj.put("AllRECSOtherDocumentsAreEqual", m_allRECSOtherDocumentsAreEqual);
        	
        	peopleJson = new JSONObject();
        	mOwner.toJSon(peopleJson, atype);
            obj.put("Owner", peopleJson);
            
        	peopleJson = new JSONObject();
        	mDesigner.toJSon(peopleJson, atype);
        	obj.put("Designer", peopleJson);
        	
        	peopleJson = new JSONObject();
        	mTechnician.toJSon(peopleJson, atype);
        	obj.put("Technician", peopleJson);

        	peopleJson = new JSONObject();
        	mSupervisor.toJSon(peopleJson, atype);
        	obj.put("Supervisor", peopleJson);
        }
		
		return obj;
	}
}
