/*
 * Models one unit of a project: it owns its envelope (surroundings, windows, not-heated places,
 * linear thermal bridges), its technical systems, ventilation, inertia, size data, improvement
 * measures and a list of typed user variables. Geometry helpers derive net areas, window ratios
 * and grouped lists from these collections. Hot-water, pool and exported-electricity figures are
 * computed from the unit's type and fields. Rename and replace methods keep references by name or
 * identity consistent across the collections. The same state is deep-copied by clone, written to
 * and merged from JSON maps, and synced from or to the importer models and interfaces.
 */
package net.dalranor.mproj.project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.PreferencesKey;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mbdata.den.PreferenceEn;
import net.dalranor.mgui.base.fxml.models.DendrawImportModel;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.den.ImprovementMeasureJustificationEn;
import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.BuildingSituationTypeEn;
import net.dalranor.mproj.project.den.ElectricCarChargerTypeEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.project.reh.den.UnitSituationEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.utils.DMath;
import net.dalranor.utils.importer.IluminationImportInterface;
import net.dalranor.utils.importer.LTBridgeImporterInterface;
import net.dalranor.utils.importer.NHSpaceImporterInterface;
import net.dalranor.utils.importer.RoomImporterInterface;
import net.dalranor.utils.importer.SurroundingImporterInterface;
import net.dalranor.utils.importer.UnitImporterInterface;
import net.dalranor.utils.importer.VentilationImportInterface;
import net.dalranor.utils.importer.WindowImporterInterface;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * DescriptionObject supplies m_description, which toJSon and updateFromJSon read and write under
 * the key Description. Cloneable backs the deep copy in clone(boolean).
 */
public class Unit extends DescriptionObject implements Cloneable {
    
    /**
     * Stays -1 until setUnitID assigns an id. Improvement-measure units refer to another unit
     * through mImprovementAssociatedToUId, and cloneVirtualUnits gives its copies ids above the
     * project's last fraction id.
     */
    public int mUnitId = -1;
    public String mSolutionsResume = "";
    public String mNotes = "";
    public String mConclusion = "";
    
    public List<NHPlace> mNotHeatedPlaceLst = new ArrayList<>();
    public List<Window> mWindowLst = new ArrayList<>();
    public UnitTypeEn mUnitType = UnitTypeEn.EHSC;
    public String mUnitUsage = "";

    /**
     * -1 is a sentinel meaning the body has as many floors as the project: getNumberFloorsBody
     * then returns the project's count, and isBodyHeightEqualsBuilding reports true.
     */
    public int mNumberFloorsBody = -1;
    public int mNumberFloors = 1;
    public int mNumberBodies = 1;
    public int mNumberBedRooms = 0;
    public int mNumberRoomsHws = -1; // Number of rooms for HWS, if -1 the number of occupants is set by 'mNumberBedRooms'
    public OrientationEn mPrincipalOrientation = OrientationEn.N;
    public Ventilation mVentilation;
    public double mHotWaterNecc = 0;
    /**
     * When true, an EHSC unit's daily hot-water volume is derived from the occupant count in
     * getDailyHotWaterVolumeNecc. When false, the stored mHotWaterNecc is returned instead.
     */
    public boolean mIsHotWaterNeccByPeople = true;
    public String mHotWaterVolumeJustification = "";
    public UnitSize mUnitSize = new UnitSize();
    public List<Surrounding> mSurroundingLst = new ArrayList<>();
    /**
     * Built with a reference to this unit in the field initializer. clone replaces it with a copy
     * whose parent is reset to the new unit.
     */
    public Inertia mInertia = new Inertia(this);
    public Project mProject;
    public String mHotWaterSystemNotes = "";
    public String mAirConditioningNotes = "";
    public String mImagePath = "";
    public String mLatitude = "";
    public String mLongitude = "";
    public String mPoliceNumber = "";
    public String mDoorNumber = "";
    
    /**
     * Marks a virtual unit that represents an improvement measure. mImprovementAssociatedToUId
     * then holds the id of the unit it belongs to, and is -1 when none is set.
     */
    public boolean mIsImprovementMeasure = false;
    public int mImprovementAssociatedToUId = -1;
    public List<ImprovementMeasure> mImprovementMeasureLst = new ArrayList<>();
    public String mGeneralImprovementNotes = "";
    public double mCurrentAnnualMaintenance = 0;
    public ImprovementMeasureJustificationEn mNonExistingMeasureJustification = ImprovementMeasureJustificationEn.J1;
    
    /**
     * Key-value store read and written through getVarForKey, which returns the first entry whose
     * FKey matches. setVar and setPathVar only append a new entry when no entry with that key
     * exists yet.
     */
    public List<PreferencesKey> mUserVars = new ArrayList<>();
    
    /**
     * Optional parallel lists, null unless assigned. replaceSurroundingSolution,
     * replaceWindowSolution and replaceSolutionInSurroundings also update the solutions held by
     * these lists when they are non-null.
     */
    public List<Window> m_windowBackLst = null;
    public List<Surrounding> m_surroundingBackLst = null;
    public String m_solarSystemNotes = "";
    public String m_electricityProductionNotes = "";
    public List<TechnicalSystem> mTechnicalSystemLst = new ArrayList<>();
    public boolean m_hydricCertification = false;
    public boolean m_hasGasSupply = true;
    public NetworkGasTypeEn m_gasType = NetworkGasTypeEn.NATURAL;
    public boolean m_areAllSpacesPrincipal = false;
    public List<LinearThermalBridge> m_tLBridgeLst = new ArrayList<>();
    public UnitSituationEn m_unitSituation = UnitSituationEn.GROUND_FLOOR;
    public boolean m_hotWaterInsulationRt025 = false;
    public UnitUsageTypeEn mUnitUsageType = UnitUsageTypeEn.FH_WITH_FRACTIONS_1;
    /**
     * Null until the unit becomes ESSC through setUnitType, which creates base data, or until
     * updateFromJSon receives a non-null _recsData_ entry. Several ESSC paths check it for null
     * before use.
     */
    public UnitRecsData m_recsData = null;
    public String m_commercialDesignation = "";
    /**
     * Holds three states: 0 means no, 1 means yes, and 2, the default, means not defined yet.
     * certificateAllBuildingDefined reports whether the value has left 2.
     */
    public int m_certificateAllBuilding = 2;
    public BuildingSituationTypeEn m_buildingSituation = BuildingSituationTypeEn.SITUATION_1;
    
    public boolean mIsAllWindowGlassNumberFixed = true;
    public int mAllWindowGlassNumber = 2;
    
    // General shading rules
    public boolean mWindowShadingSummerEqualWinter = true;
    public boolean mSurroundingShadingSummerEqualWinter = true;
    public boolean mSimplifiedWindowShading = true;
    public boolean mSimplifiedSurroundingShading = true;
    
    /**
     * Pool data kept private behind accessors. mPoolNumberDaysOpen can be overwritten by its own
     * getter when the unit is ESSC and the days follow the occupation profile.
     */
    private boolean mHasPoolHeating = false;
    private double mPoolWaterConsumption = 0;
    private double mPoolWaterTemp = 12;
    private double mPoolWaterRec = 0;
    private double mPoolWaterRecTemp = 3;
    private int mPoolNumberDaysOpen = 120;
    private boolean mPoolDaysOpenByOccupationProfile = true;
    public boolean mIsAudit = false;
    
    public boolean mWindowsAllowNocturneCooling = true;
    private boolean mHasNocturneOccupation = true;
    
    public boolean m_mayAutoChangeImprovements = true;
    public boolean mIsPossibleToChangeImprovements = true;
    
    public boolean mIsGlobalResultsMeasureAutomatic = true;
    public boolean mIsAssociatedWithGlobalResultsMeasure = false;
    public boolean mUnitOccupiedByPublicEntity = false;
    public String mDpceID = "";
    public ElectricCarChargerTypeEn mElectricCarChargerType = ElectricCarChargerTypeEn.NO;
    public boolean mAggravateAllWallsUForLTB = false;
    
    /**
     * Cache of per-window description texts, built by prepareExport and read by
     * getWindowsForSolution. Its entries point at this unit's Window objects, so clone resets the
     * copy's cache to null.
     */
    public List<WindowData.WindowDescriptions> mWindowsDescription = null;
    
    public boolean mIsTestPotentialEnvelopeReduction = false;
    public boolean mIsTestPotentialSystemReduction = false;
    public boolean mIsTestPotentialVentilationReduction = false;
    public boolean mPotentialAutoCalculation = false;
    public JSONObject mImprovementPotentialInfo = null;
    
    /**
     * The size object is linked back to this unit and the ventilation is created for it and marked
     * hardcoded. The usage text is then taken from the default usage type. Two user variables are
     * seeded from global preferences and default to false when those preferences are missing.
     */
    public Unit(Project aProject) {
        mProject = aProject;
        mUnitSize.setUnit(this);
        mVentilation = new Ventilation(this);
        mVentilation.setHardcoded(true);
        setUnitUsage(mUnitUsageType.toDescription());
        boolean defCoolConsider = Globals.pref.getBooleanPreference("CONSIDER_DEF_SYSTEM_COOLING", false);
        setVar("CONSIDER_DEF_SYSTEM_COOLING", defCoolConsider);
        
        boolean defConsiderExportElectricityValue = Globals.pref.getBooleanPreference("CONSIDER_EXPORT_ELECTRICITY", false);
        setVar("CONSIDER_EXPORT_ELECTRICITY", defConsiderExportElectricityValue);
    }

    /**
     * The public clone is the non-exact copy, which drops report, survey, file, photo and document
     * variables.
     */
    @Override
    public Unit clone() throws CloneNotSupportedException {
        return clone(false);
    }
    
    /**
     * super.clone copies every field shallowly, so each owned collection below is replaced by
     * clones whose back-reference points to the copy. Not-heated places are cloned first because
     * windows, surroundings and thermal bridges re-link to them by name. Fields that are not
     * reassigned, such as mProject and the back lists, stay shared with the original.
     */
    Unit clone(boolean _exact) throws CloneNotSupportedException {
        Unit obj = (Unit)super.clone();
        
        // The size copy is linked to the new unit, so area and volume calculations of the copy
        // read the copy's own data.
        UnitSize fsize = mUnitSize.clone();
        fsize.setUnit(obj);
        obj.setUnitSize(fsize);
        
        List<NHPlace> nnotHeatedPlaceLst = new ArrayList<>();
        for (NHPlace item : mNotHeatedPlaceLst) {
            NHPlace nhPlaceCloned = item.clone();
            nhPlaceCloned.setUnit(obj);
            nnotHeatedPlaceLst.add(nhPlaceCloned);
        }
        obj.mNotHeatedPlaceLst = nnotHeatedPlaceLst;
        
        List<Window> nwindowLst = new ArrayList<>();
        for (Window item : mWindowLst) {
            Window cloned = item.clone();
            // A cloned window still references the original's place, so it is re-pointed to the
            // same-named place in the copy's list. If no name matches, the window keeps the
            // original place reference.
            if (cloned.getNotHeatedPlace() != null) { // Must be inside the lists
                for (NHPlace nhplace : obj.mNotHeatedPlaceLst) {
                    if (nhplace.getName().equals(cloned.getNotHeatedPlace().getName())) {
                        cloned.setNotHeatedPlace(nhplace);
                        break;
                    }
                }
            }
            cloned.setUnit(obj);
            nwindowLst.add(cloned);
        }
        obj.mWindowLst = nwindowLst;
        
        obj.mVentilation = mVentilation.clone();
        
        List<Surrounding> nsurroundingLst = new ArrayList<>();
        // Each surrounding follows the same pattern as the windows: it is attached to the copy,
        // then re-linked by name to a cloned not-heated place.
        for (Surrounding item : mSurroundingLst) {
            Surrounding cloned = item.clone();
            cloned.setUnit(obj);
            if (cloned.getNotHeatedPlace() != null) { // Must be inside the lists
                for (NHPlace nhplace : obj.mNotHeatedPlaceLst) {
                    if (nhplace.getName().equals(cloned.getNotHeatedPlace().getName())) {
                        cloned.setNotHeatedPlace(nhplace);
                        break;
                    }
                }
            }
            nsurroundingLst.add(cloned);
        }
        obj.mSurroundingLst = nsurroundingLst;
        
        // setParent makes the copied inertia refer to the copied unit rather than to the original.
        obj.mInertia = mInertia.clone();
        obj.mInertia.setParent(obj);

        List<ImprovementMeasure> nimprovementMeasureLst = new ArrayList<>();
        for (ImprovementMeasure item : mImprovementMeasureLst) {
            // Null entries are skipped, so the copy's measure list can be shorter than the
            // original's.
            if (item != null)
                nimprovementMeasureLst.add(item.clone());
        }
        obj.mImprovementMeasureLst = nimprovementMeasureLst;
        
        List<PreferencesKey> pkeyLst = new ArrayList<>();
        for (PreferencesKey pkey : mUserVars) {
            // Only the non-exact copy filters. Keys PQ_REPORT, FC_REPORT, VENT_CALC_REPORT,
            // PQ_SURVEY, SOLTERM_FILE and any key starting with PHOTO_ or DOCS_ are left out. An
            // exact copy keeps every variable.
            if (!_exact && (pkey.FKey.equals("PQ_REPORT") || 
                pkey.FKey.equals("FC_REPORT") || 
                pkey.FKey.equals("VENT_CALC_REPORT") || 
                pkey.FKey.equals("PQ_SURVEY") || 
                pkey.FKey.equals("SOLTERM_FILE") || 
                pkey.FKey.startsWith("PHOTO_") || 
                pkey.FKey.startsWith("DOCS_")))
                continue;
            pkeyLst.add(pkey.clone());
        }
        obj.setUserVars(pkeyLst);
        
        List<TechnicalSystem> ntechnicSystemLst = new ArrayList<>();
        for (TechnicalSystem item : mTechnicalSystemLst) {
            TechnicalSystem nitem = item.clone();
            nitem.setUnit(obj);
            ntechnicSystemLst.add(nitem);
        }
        obj.mTechnicalSystemLst = ntechnicSystemLst;
        
        List<LinearThermalBridge> nTLBridgeLst = new ArrayList<>();
        // Thermal bridges are re-linked by place name like windows, and their optional mContData
        // is also pointed at the copy.
        for (LinearThermalBridge item : m_tLBridgeLst) {
            LinearThermalBridge cloned = item.clone();
            if (cloned.getNotHPlace() != null) { // Must be inside the lists
                for (NHPlace nhplace : obj.mNotHeatedPlaceLst) {
                    if (nhplace.getName().equals(cloned.getNotHPlace().getName())) {
                        cloned.setNotHPlace(nhplace);
                        break;
                    }
                }
            }
            if (cloned.mContData != null)
                cloned.mContData.mUnit = obj;
            nTLBridgeLst.add(cloned);
        }
        obj.m_tLBridgeLst = nTLBridgeLst;
        
        // The ventilation is cloned again and this second copy, with its unit set to the copy, is
        // the one the copy keeps.
        obj.mVentilation = mVentilation.clone();
        obj.mVentilation.setUnit(obj);
        
        // Recs data exists only for some units, so it is copied only when present and then linked
        // to the copy.
        if (m_recsData != null) {
            obj.m_recsData = m_recsData.clone();
            obj.m_recsData.setUnit(obj);
        }
        
        // The description cache would reference the original's windows, so the copy starts without
        // one and rebuilds it on demand.
        obj.mWindowsDescription = null;
        
        return obj;
    }
    
    /**
     * Returns false as soon as any measure's virtual fraction has mIsPossibleToChangeImprovements
     * off. Measures flagged as global-results measures are skipped unless aConsiderGlobalMeasure
     * is true. A measure whose id resolves to no fraction does not block, and an empty list yields
     * true.
     */
    public boolean isPossibleToChangeImprovements(boolean aConsiderGlobalMeasure) {
        for (ImprovementMeasure imp: mImprovementMeasureLst) {
            if (imp.isGlobalResultsMeasure() && !aConsiderGlobalMeasure)
                continue;
            
            int vfid = imp.getVirtualFractionId();
            Unit frac = mProject.getFraction(vfid);
            if (frac != null) {
                if (!frac.mIsPossibleToChangeImprovements)
                    return false;
            }
            
        }
        return true;
    }
    
    /**
     * Only the size object is flagged for recalculation.
     */
    public void setNeedCalculationUpdate() {
        mUnitSize.setNeedCalculationUpdate();
    }
    
    /**
     * Each section runs only when its import flag is set, and then replaces that list wholesale
     * rather than merging. The unit type is applied first, so the room classification below reads
     * the new type.
     */
    public void fromImportModel(DendrawImportModel.FractionImportModel aModel) {
        // Type code 0 becomes EHSC and any other value becomes ESSC. Through setUnitType,
        // switching to ESSC may create recs data, and any real change converts the
        // electricity-production split.
        if (aModel.m_unitType == 0) {
            setUnitType(UnitTypeEn.EHSC);
        } else {
            setUnitType(UnitTypeEn.ESSC);
        }
        
        // Not heated places
        if (aModel.m_importENU) {
            // Before replacing the not-heated places, the project is switched with
            // setUseNtseNhp(false).
            mProject.setUseNtseNhp(false);
            mNotHeatedPlaceLst.clear();
            for (DendrawImportModel.NHPlaceImportModel nhp : aModel.nhplaces) {
                NHPlace space = new NHPlace();
                space.fromImportModel(nhp);
                mNotHeatedPlaceLst.add(space);
            }
        }
        
        // Rooms
        if (aModel.m_importSpaces) {
            // Bedrooms are recounted from the imported rooms. Under EHSC, space_type 2 is
            // non-principal and every other type is principal. Under ESSC, only types 0, 1 and 2
            // are principal. Under both types, space_type 1 counts as a bedroom. Example: types 1,
            // 1, 2, 3 under EHSC give two bedrooms and three principal spaces (1, 1, 3); under
            // ESSC they give two bedrooms and principal spaces 1, 1 and 2.
            int nBedRooms = 0;
            mUnitSize.clearAreaElements();
            for (DendrawImportModel.RoomImportModel room : aModel.rooms) {
                AreaElement aelm = new AreaElement();
                aelm.mUnit = this;
                aelm.fromImportModel(room);

                if (getUnitType() == UnitTypeEn.EHSC) {
                    boolean is_principal = true;
                    if (room.space_type == 2)
                        is_principal = false;
                    aelm.setPrincipalSpace(is_principal);
                    if (room.space_type == 1) {
                        nBedRooms += 1;
                    }
                } else {
                    boolean is_principal = false;
                    boolean is_complementar = false;
                    if (room.space_type == 0 || room.space_type == 1 || room.space_type == 2)
                        is_principal = true;
                    if (room.space_type == 1)
                        nBedRooms += 1;
                    if (room.space_type == 2 || room.space_type == 4)
                        is_complementar = true;
                    aelm.setPrincipalSpace(is_principal);
                }

                mUnitSize.addAreaElement(aelm);
            }
            // Resetting the hot-water room count to -1 makes getOccupantsNumber fall back to the
            // newly counted bedrooms.
            mNumberBedRooms = nBedRooms;
            mNumberRoomsHws = -1;
        }
        
        // Surroundings
        if (aModel.m_importSurroundings) {
            mSurroundingLst.clear();
            for (DendrawImportModel.SurroundingImportModel surrm : aModel.surroundings) {
                Surrounding surr = new Surrounding(this);
                surr.fromImportModel(surrm);
                mSurroundingLst.add(surr);
            }
        }
        
        // Windows
        if (aModel.m_importWindows) {
            mWindowLst.clear();
            for (DendrawImportModel.WindowImportModel winm : aModel.windows) {
                Window window = new Window(this);
                window.fromImportModel(winm);
                mWindowLst.add(window);
            }
        }
        
        // Thermal bridges
        if (aModel.m_importLTB) {
            m_tLBridgeLst.clear();
            for (DendrawImportModel.LTBridgeImportModel ltbm: aModel.ltbridges) {
                LinearThermalBridge ltb = new LinearThermalBridge();
                ltb.fromImportModel(ltbm, this);
                m_tLBridgeLst.add(ltb);
            }
        }
    }

    public boolean getHasPoolHeating() {
        return mHasPoolHeating;
    }
    
    public void setHasPoolHeating(boolean _value) {
        mHasPoolHeating = _value;
    }

    public double getPoolWaterConsumption() {
        return mPoolWaterConsumption;
    }

    public void setPoolWaterConsumption(double _value) {
        mPoolWaterConsumption = _value;
    }

    public double getPoolWaterTemp() {
        return mPoolWaterTemp;
    }

    public void setPoolWaterTemp(double _value) {
        mPoolWaterTemp = _value;
    }

    public double getPoolWaterRec() {
        return mPoolWaterRec;
    }

    public void setPoolWaterRec(double _value) {
        mPoolWaterRec = _value;
    }

    public double getPoolWaterRecTemp() {
        return mPoolWaterRecTemp;
    }

    public void setPoolWaterRecTemp(double _value) {
        mPoolWaterRecTemp = _value;
    }

    /**
     * Has a side effect: for ESSC units whose pool days follow the occupation profile, the stored
     * day count is replaced by getNumberDaysOpen before it is returned.
     */
    public int getPoolNumberDaysOpen() {
        if (mUnitType == UnitTypeEn.ESSC && mPoolDaysOpenByOccupationProfile)
            mPoolNumberDaysOpen = getNumberDaysOpen(); 
        return mPoolNumberDaysOpen;
    }

    public void setPoolNumberDaysOpen(int _value) {
        mPoolNumberDaysOpen = _value;
    }
    
    public boolean getPoolDaysOpenByOccupationProfile() {
        return mPoolDaysOpenByOccupationProfile;
    }

    public void setPoolDaysOpenByOccupationProfile(boolean _value) {
        mPoolDaysOpenByOccupationProfile = _value;
    }

    public BuildingSituationTypeEn buildingSituation() {
        return m_buildingSituation;
    }

    public void setBuildingSituation(BuildingSituationTypeEn _situation) {
        m_buildingSituation = _situation;
    }

    /**
     * Only the stored value 1 counts as true, so both 0 and the undefined state 2 read as false
     * here.
     */
    public boolean certificateAllBuilding() {
        return m_certificateAllBuilding == 1 ? true : false;
    }

    /**
     * Distinguishes "not answered" (2) from an explicit yes or no.
     */
    public boolean certificateAllBuildingDefined() {
        return m_certificateAllBuilding != 2;
    }

    /**
     * Returns whether the stored value changed. From the undefined state 2, either argument
     * changes it, so the call returns true.
     */
    public boolean setCertificateAllBuilding(boolean aCertificate) {
        int nvalue = 0;
        if (aCertificate)
            nvalue = 1;
        if (m_certificateAllBuilding == nvalue)
            return false;
        m_certificateAllBuilding = nvalue;
        return true;
    }

    public void setCertificateAllBuildingValue(int _value) {
        m_certificateAllBuilding = _value;
    }

    public int certificateAllBuildingValue() {
        return m_certificateAllBuilding;
    }

    public String commercialDesignation() {
        return m_commercialDesignation;
    }

    /**
     * Returns whether the designation changed, so callers can skip refresh work when the same text
     * is set again.
     */
    public boolean setCommercialDesignation(String aName) {
        if (m_commercialDesignation.equals(aName))
            return false;
        m_commercialDesignation = aName;
        return true;
    }

    /**
     * Only systems whose fuel id is ELECTRICITY or ELECTRICITY_EMPTY get their fpu recomputed from
     * the project's region. Other fuels keep the fpu they have.
     */
    public void updateTecSystemsFpu() {
        for (TechnicalSystem tsys : mTechnicalSystemLst) {
            if (tsys.getFuel().id == Fuel.ELECTRICITY || tsys.getFuel().id == Fuel.ELECTRICITY_EMPTY) {
                tsys.setFpu(tsys.getFuel().fpu(mProject.getRegion()));
            }
        }
    }
    
    public boolean isAllWindowGlassNumberFixed() {
        return mIsAllWindowGlassNumberFixed;
    }

    public void setAllWindowGlassNumberFixed(boolean aIsAllWindowGlassNumberFixed) {
        this.mIsAllWindowGlassNumberFixed = aIsAllWindowGlassNumberFixed;
    }

    public int getAllWindowGlassNumber() {
        return mAllWindowGlassNumber;
    }

    public void setAllWindowGlassNumber(int aAllWindowGlassNumber) {
        this.mAllWindowGlassNumber = aAllWindowGlassNumber;
    }
    
    /**
     * True only while the floor count for the body is the -1 sentinel.
     */
    public boolean isBodyHeightEqualsBuilding(){
        return mNumberFloorsBody == -1;
    }
    
    /**
     * Counts the day indexes 0 to 364 on which at least one principal space's occupancy profile is
     * in use according to the recs data. Non-principal spaces are ignored, and a unit with no
     * principal spaces gets 0. Units that are not ESSC, or that have no recs data, return the full
     * 365.
     */
    public int getNumberDaysOpen() {
        int ndays = 365;
        if (getUnitType() == UnitTypeEn.ESSC && m_recsData != null) {
            ndays = 0;
            for (int day = 0; day < 365; day++) {
                boolean used = false;
                for (AreaElement areaelm : mUnitSize.getAreaElements()) {
                    if (!areaelm.isPrincipalSpace()) continue; 
                    boolean spaceuse = m_recsData.profileUsedInDayNumber(areaelm.getOccProfile(), day);
                    if (spaceuse) {
                        used = true;
                        break;
                    }
                }
                if (used) ndays += 1; 
            }
        }
        return ndays;
    }
    
    /**
     * Answered by the project's building-fractions type, not by any field of this unit.
     */
    public boolean isUnit() {
        return mProject.getBuildingFractionsType().toUnit();
    }
    
    public boolean isAudit() {
        return mIsAudit;
    }

    public void setAudit(boolean _isAudit) {
        mIsAudit = _isAudit;
    }
    
    public UnitUsageTypeEn getUnitUsageType() {
        return mUnitUsageType;
    }
    
    public void setUnitUsageType(UnitUsageTypeEn aUnitUsageType) {
        mUnitUsageType = aUnitUsageType;
    }
    
    /**
     * Resolves the -1 sentinel to the project's floor count. Example: a project with 4 floors and
     * mNumberFloorsBody -1 returns 4, while mNumberFloorsBody 2 returns 2.
     */
    public int getNumberFloorsBody(){
        if (mNumberFloorsBody == -1){
            return mProject.getNumberFloors();
        }
        else{
            return mNumberFloorsBody;
        }
    }
    
    public void setNumberFloorsBody(int _numberFloorsBody){
        mNumberFloorsBody = _numberFloorsBody;
    }

    public String getSolarSystemNotes() {
        return m_solarSystemNotes;
    }

    public void setSolarSystemNotes(String _solarSystemNotes) {
        m_solarSystemNotes = _solarSystemNotes;
    }

    public String getElectricityProductionNotes() {
        return m_electricityProductionNotes;
    }

    public void setElectricityProductionNotes(String _electricityProductionNotes) {
        m_electricityProductionNotes = _electricityProductionNotes;
    }

    public List<TechnicalSystem> getTechnicalSystemLst() {
        return mTechnicalSystemLst;
    }

    public void setTechnicalSystemLst(List<TechnicalSystem> _technicalSystemLst) {
        mTechnicalSystemLst = _technicalSystemLst;
    }

    public void addTechnicalSystem(TechnicalSystem _system) {
        mTechnicalSystemLst.add(_system);
    }

    /**
     * Returns the first system with that name, or null when none matches.
     */
    public TechnicalSystem getTechnicalSystemByName(String _name) {
        for (TechnicalSystem acsys : mTechnicalSystemLst) {
            if (acsys.getName().equals(_name))
                return acsys;
        }
        return null;
    }

    public TechnicalSystem getTechnicSystemById(int code) {
        for (TechnicalSystem acsys : mTechnicalSystemLst) {
            if (acsys.getObjectNumberId() == code)
                return acsys;
        }
        return null;
    }

    /**
     * The loop stops right after the removal, so the for-each iterator never advances over the
     * modified list and cannot throw ConcurrentModificationException.
     */
    public void removeTechnicalSystemById(int _code) {
        for (TechnicalSystem acsys : mTechnicalSystemLst) {
            if (acsys.getObjectNumberId() == _code) {
                removeTechnicalSystem(acsys);
                break;
            }
        }
    }

    /**
     * Keeps the list position of the old system. When the old system is not in the list, nothing
     * is added.
     */
    public void replaceTechnicalSystem(TechnicalSystem _old, TechnicalSystem _new) {
        int index = mTechnicalSystemLst.indexOf(_old);
        if (index != -1) {
            mTechnicalSystemLst.remove(_old);
            mTechnicalSystemLst.add(index, _new);
        }
    }

    public void removeTechnicalSystem(TechnicalSystem _system) {
        mTechnicalSystemLst.remove(_system);
    }

    /**
     * Matches on the raw m_name field. When nothing matches, remove(null) is called, which changes
     * the list only if it holds a null entry.
     */
    public void removeTechnicalSystem(String name) {
        TechnicalSystem toRemove = null;
        for(TechnicalSystem technicalSystem: mTechnicalSystemLst){
            if(technicalSystem.m_name.equals(name)){
                toRemove = technicalSystem;
                break;
            }
        }
        mTechnicalSystemLst.remove(toRemove);
    }

    public boolean isHydricCertification() {
        return m_hydricCertification;
    }

    public void setHydricCertification(boolean _hydricCertification) {
        m_hydricCertification = _hydricCertification;
    }

    /**
     * ESSC units take their value from the recs data, or 0 without it. Otherwise _base, or a unit
     * not sized by people, returns the stored mHotWaterNecc. When sized by people, an EHSC unit
     * multiplies the per-person volume by the occupant count and applies a 0.9 factor under hydric
     * certification. Any other type yields 0. Example: a per-person volume of 40 with 3 occupants
     * gives 120, or 108 when certified.
     */
    public double getDailyHotWaterVolumeNecc(boolean _base, boolean _isResult) {
        if (mUnitType == UnitTypeEn.ESSC) {
            if (m_recsData != null)
                return m_recsData.mHotWaterConsumption;
            return 0.0;
        }
        if (_base || !mIsHotWaterNeccByPeople) {
            return mHotWaterNecc;
        } else {
            double vol_hw = 0.0;
            if (mUnitType == UnitTypeEn.EHSC) {
                vol_hw = ProjectData.getHotWaterVolumeByPerson();
                vol_hw *= (double) getOccupantsNumber();
                if (m_hydricCertification) {
                    vol_hw *= 0.9;
                }
            }

            return DMath.roundResult(vol_hw, _isResult); 
        }
    }

    /**
     * Both energy figures are computed by ProjectData from this unit's data.
     */
    double getDailyHotWaterEnergyNecc(boolean _isResult) {
        return ProjectData.getDailyHotWaterEnergyNecc(this, _isResult);
    }

    public double getYearlyHotWaterEnergyNecc(boolean _isResult) {
        return ProjectData.getYearlyHotWaterEnergyNecc(this, _isResult);
    }

    public List<LinearThermalBridge> getTLBridgeLst() {
        return m_tLBridgeLst;
    }

    public void setTLBridgeLst(List<LinearThermalBridge> _tBridgeLst) {
        m_tLBridgeLst = _tBridgeLst;
    }

    /**
     * Returns the first bridge with that name, or null when none matches.
     */
    public LinearThermalBridge getTLBridgeByName(String _name) {
        for (LinearThermalBridge tb : m_tLBridgeLst) {
            if (tb.getName().equals(_name))
                return tb;
        }
        return null;
    }

    public LinearThermalBridge getTLBridgeById(int _code) {
        for (LinearThermalBridge tb : m_tLBridgeLst) {
            if (tb.getObjectNumberId() == _code)
                return tb;
        }
        return null;
    }

    /**
     * Unknown ids are ignored.
     */
    public void removeTLBridgeById(int _code) {
        LinearThermalBridge tb = getTLBridgeById(_code);
        if (tb != null)
            m_tLBridgeLst.remove(tb);
    }

    public void addTLBridge(LinearThermalBridge _lbridge) {
        m_tLBridgeLst.add(_lbridge);
    }

    /**
     * Unlike replaceTechnicalSystem, an old bridge not found in the list does not cancel the call:
     * the new bridge is inserted at position 0.
     */
    public void replaceTLBridge(LinearThermalBridge _old, LinearThermalBridge _new) {
        int pos;
        pos = m_tLBridgeLst.indexOf(_old);
        m_tLBridgeLst.remove(_old);
        if (pos == -1) {
            pos = 0;
        }
        m_tLBridgeLst.add(pos, _new);
    }

    public void removeTLBridge(LinearThermalBridge _lbridge) {
        m_tLBridgeLst.remove(_lbridge);
    }

    public boolean hasGasSupply() {
        return m_hasGasSupply;
    }

    public void setHasGasSupply(boolean _hasGasSupply) {
        m_hasGasSupply = _hasGasSupply;
    }

    public boolean isAreAllSpacesPrincipal() {
        return m_areAllSpacesPrincipal;
    }

    public void setAreAllSpacesPrincipal(boolean _areAllSpacesPrincipal) {
        m_areAllSpacesPrincipal = _areAllSpacesPrincipal;
    }

    /**
     * Collects distinct shading solutions, compared by id, in first-seen order. The unit's windows
     * are scanned first, then the window of each not-heated place that has one.
     */
    public List<Shading> getShadingSolutionLst() {
        List<Shading> sh_solutions = new ArrayList<>();
        for (Window window : mWindowLst) {
            List<Window.ShadingEl> slst = window.getShadingLst();
            for (Window.ShadingEl sel : slst) {
                boolean exits = false;
                for (Shading solution : sh_solutions) {
                    if (solution.getId().equals(sel.mShading.getId())) {
                        exits = true;
                    }
                }
                if (!exits) {
                    sh_solutions.add(sel.mShading);
                }
            }
        }
        for (Object o : mNotHeatedPlaceLst) {
            NHPlace space = (NHPlace) o;
            if (space.getWindow() != null) {
                Window spacewin = space.getWindow();
                List<Window.ShadingEl> slst = spacewin.getShadingLst();
                for (Window.ShadingEl sel : slst) {
                    boolean exits = false;
                    for (Shading solution : sh_solutions) {
                        if (solution.getId().equals(sel.mShading.getId())) {
                            exits = true;
                        }
                    }
                    if (!exits) {
                        sh_solutions.add(sel.mShading);
                    }
                }
            }
        }
        return sh_solutions;
    }

    public double getAenvOverApav(String _roomName) {
        return getAenvOverApav(_roomName, null);
    }
    /**
     * Ratio of window area to floor area, for the whole unit when _roomName is null or for one
     * room otherwise. North-quadrant windows count only when the project enables it. A window
     * being edited replaces its stored version by name and is added with its current area.
     * Example: room area 20, windows of 3 and 2 give 0.25.
     */
    public double getAenvOverApav(String _roomName, Window _editingWindow) {
        double roomArea = getArea();
        boolean allWindowsInUnit = false;
        
        if (_roomName == null)
            allWindowsInUnit = true;
        
        if (_roomName != null) {
            // An unknown room name leaves the unit's total area as the denominator, while the
            // window filter below still requires windows tagged with that name.
            if (mUnitSize.getAreaElement(_roomName) != null) {
                AreaElement room = mUnitSize.getAreaElement(_roomName);
                roomArea = room.getArea();
            }
        }
        // A zero area is raised to 0.01, so the division never divides by zero.
        if (roomArea == 0)
            roomArea = 0.01;
        double winarea = 0.0;
        
        List<Window> useLst = mWindowLst;
        Project project = this.getProject();
        boolean useNorthQuadrantWindows = project.mConsiderNorthWindowsAreaInAenv;
        for (Window win : useLst) {
            boolean toConsider = true;
            if (win.isNorthQuadrant() && !useNorthQuadrantWindows)
                toConsider = false;
            
            if (!allWindowsInUnit && (win.getAreaElementName() == null || !win.getAreaElementName().equals(_roomName)))
                toConsider = false;
            // The window under edit is excluded by name here and its current area is added after
            // the loop. This means a window not yet in the list is counted too, and the north and
            // room filters do not apply to it.
            if (_editingWindow != null) {
                if (win.getName().equals(_editingWindow.getName())) {
                    toConsider = false;
                }
            }
            if (toConsider)
                winarea += win.getArea();
        }
        if (_editingWindow != null) {
            winarea += _editingWindow.getArea();
        }
        return winarea / roomArea;
    }

    /**
     * Sums the final (net) area of opaque surroundings facing the given orientation that are not
     * in contact with soil, do not border a not-heated place and are not lower horizontal
     * elements. The area of windows facing that orientation that do not open to a not-heated place
     * is added to it.
     */
    public double getTotalEnvelopeAreaInDirection(OrientationEn _orientation) {
        double total = 0.0;

        for (Surrounding surr : mSurroundingLst) {
            Surrounding surrounding = surr;
            if (!surrounding.isWithSoilElement() && surrounding.getNotHeatedPlace() == null
                    && surrounding.getPlaceType() != SurroundingPlaceTypeEn.LOWER_HORIZONTAL
                    && surr.getOrientation() == _orientation) {
                total += getSurroundingFinalArea(surr.getName());
            }
        }

        for (Window window:mWindowLst) {
            if (window.getNotHeatedPlace() == null && window.getOrientation(false) == _orientation) {
                total += window.getArea();
            }
        }

        return total;
    }
    
    /**
     * Sums the net area of lower horizontal surroundings that are not in contact with soil.
     */
    public double getTotalPavementArea() {
        double total = 0.0;
        
        for (Surrounding surr : mSurroundingLst) {
            Surrounding surrounding = surr;
            if (surrounding.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL
                    && !surrounding.isWithSoilElement()) {
                total += getSurroundingFinalArea(surr.getName());
            }
        }
        
        return total;
    }
    
    /**
     * Every surrounding, window and thermal bridge referencing the old place by equals is
     * re-pointed first. The place list entry is then swapped, keeping its position. An old place
     * not in the list puts the new one at position 0.
     */
    public void replaceNHSpace(NHPlace _old, NHPlace _new) {
        for (Surrounding bsurr : mSurroundingLst) {
            if (bsurr.getNotHeatedPlace()!=null && bsurr.getNotHeatedPlace().equals(_old))
                bsurr.setNotHeatedPlace(_new);
        }
        
        for (Window bwin : mWindowLst) {
            if (bwin.getNotHeatedPlace() != null && bwin.getNotHeatedPlace().equals(_old)) {
                bwin.setNotHeatedPlace(_new);
            }
        }
        for (LinearThermalBridge ltb : m_tLBridgeLst) {
            if (ltb.getNotHPlace() != null && ltb.getNotHPlace().equals(_old))
                ltb.setNotHPlace(_new);
        }
        int index = mNotHeatedPlaceLst.indexOf(_old);

        if (index == -1)
            index = 0;
        mNotHeatedPlaceLst.remove(_old);
        mNotHeatedPlaceLst.add(index, _new);
    }

    public UnitSituationEn getUnitSituation() {
        return m_unitSituation;
    }

    public void setUnitSituation(UnitSituationEn _unitSituation) {
        m_unitSituation = _unitSituation;
    }

    /**
     * Groups surroundings into lists of alike elements by comparing each one with the first
     * element of each existing group. Two elements match when they have the same description,
     * place type, position, element type, solution type and solution id, and the same changed
     * flag. Internal elements must also fall on the same side of the 0.7 btr threshold, and
     * external or buried ones must agree on soil contact and cave pavement. A surrounding that
     * joins no group starts a new one.
     */
    public List<List<Surrounding>> getSurroundingTypes() {
        List<List<Surrounding>> globalLst = new ArrayList<>();
        Map<Surrounding, String> surroundigDescriptionLst = new HashMap<>();
        
        for (Surrounding surr : getSurroundingLst()) {
            // Descriptions are computed once up front and looked up per comparison.
            String description = Globals.coreWorker.getDescription(surr, false);
            surroundigDescriptionLst.put(surr, description);
        }
        
        List<Surrounding> surrLst = getSurroundingLst();
        for (Surrounding surr : surrLst) {
            boolean existsgroup = false;
            for (List<Surrounding> glst : globalLst) {
                if (glst.size() > 0) {
                    boolean equal = true;
                    Surrounding gelm = glst.get(0);

                    // Common values
                    if (!surroundigDescriptionLst.get(gelm).equals(surroundigDescriptionLst.get(surr)))equal = false;
                    if (gelm.getPlaceType() != surr.getPlaceType()) equal = false;
                    if (gelm.getPosition() != surr.getPosition()) equal = false;
                    if (gelm.getType() != surr.getType()) equal = false;
                    

                    if (gelm.getSolution() != null && surr.getSolution() != null) {
                        if (gelm.getSolution().getSoltype() != surr.getSolution().getSoltype()) equal=false;
                        if (!gelm.getSolution().getId().equals(surr.getSolution().getId())) equal = false;

                        // Internal
                        if (gelm.getPosition() == SurroundingPlacePosEn.INTERNAL && surr.getPosition() == SurroundingPlacePosEn.INTERNAL) {
                            if (gelm.getNotHeatedPlace() != null && surr.getNotHeatedPlace()!=null) {
                                // The threshold splits groups only across 0.7. Example: btr values
                                // 0.8 and 0.6 land in different groups, while 0.7 and 0.5 are both
                                // at or below 0.7 and can share one.
                                if (gelm.getNotHeatedPlace().getBtr() > 0.7 && surr.getNotHeatedPlace().getBtr() <= 0.7) {
                                    equal = false;
                                }
                                if (gelm.getNotHeatedPlace().getBtr() <= 0.7 && surr.getNotHeatedPlace().getBtr() > 0.7) {
                                    equal = false;
                                }
                            }
                        } else { // External & buried
                            if (gelm.isWithSoilElement() != surr.isWithSoilElement()) {
                                equal = false;
                            } else {
                                ISO13370Object sd1 = gelm.getWithSoilData();
                                ISO13370Object sd2 = surr.getWithSoilData();
                                if (sd1!=null && sd2!=null) {
                                    if (sd1.isCavePavement() != sd2.isCavePavement()) {
                                        equal = false;
                                    }
                                }
                            }
                        }

                        // others
                        if (gelm.isSurrChanged() != surr.isSurrChanged()) equal = false;

                        if (equal) {
                            existsgroup = true;
                            glst.add(surr);
                        }
                    }
                    else{
                        // When either solution is null, a crash message is sent and the
                        // surrounding does not join that group.
                        Globals.coreWorker.sendCrashMessage("Fraction->getSurroundingTypes -> solution is null");
                    }

                }
            }
            // A surrounding that matched no existing group becomes the first member of a new
            // group, and is the element later candidates are compared with.
            if (!existsgroup) {
                List<Surrounding> glst = new ArrayList<>();
                glst.add(surr);
                globalLst.add(glst);
            }
        }
        return globalLst;
    }

    public NetworkGasTypeEn getGasType() {
        return m_gasType;
    }

    public void setGasType(NetworkGasTypeEn _gasType) {
        m_gasType = _gasType;
    }

    /**
     * Follows a room rename by updating the room name in windows and in the influence spaces of
     * heating and cooling functions.
     */
    public void areaElementReplaced(String _old, String _new) {
        for (Window window : getWindows()) {
            if (window.getAreaElementName() != null && window.getAreaElementName().equals(_old)) {
                window.setAreaElementName(_new);
            }
        }

        for (TechnicalSystem tsys : mTechnicalSystemLst) {
            List<TechnicalSystemInt> tslst = tsys.getSystemLst();
            for (TechnicalSystemInt tsysf : tslst) {
                // The cast assumes every heating or cooling function is an AirConditioningTSystem.
                // A function of another class with one of those types would throw
                // ClassCastException.
                if (tsysf.getSystemType() != TechnicalSystemTypeEn.eHEATING && tsysf.getSystemType() != TechnicalSystemTypeEn.eCOOLING) {
                    continue;
                }
                AirConditioningTSystem aircond = (AirConditioningTSystem) tsysf;
                aircond.replaceInfluenceSpace(_old, _new);
            }
        }
    }

    /**
     * Windows in the removed room lose their room tag (null), and heating and cooling functions
     * drop it from their influence spaces.
     */
    public void areaElementRemoved(String _name) {
        for (Window window : getWindows()) {
            if (window.getAreaElementName() != null && window.getAreaElementName().equals(_name)) {
                window.setAreaElementName(null);
            }
        }
        
        for (TechnicalSystem tsys : mTechnicalSystemLst) {
            List<TechnicalSystemInt> tslst = tsys.getSystemLst();
            for (TechnicalSystemInt tsysf : tslst) {
                if (tsysf.getSystemType() == TechnicalSystemTypeEn.eHEATING || tsysf.getSystemType() == TechnicalSystemTypeEn.eCOOLING) {
                    AirConditioningTSystem aircond  = (AirConditioningTSystem)tsysf;
                    aircond.removeInfluenceSpace(_name);
                }
            }
        }
    }

    /**
     * Builds the description cache read by getWindowsForSolution, one entry per window with its
     * general and protection descriptions. Calling it again rebuilds the cache from the current
     * window list.
     */
    public void prepareExport() {
        mWindowsDescription = new ArrayList<>();
        
        // Build window desc lst
        int n=0;
        for (Window win : mWindowLst) {
            String description = Globals.coreWorker.getDescription(win, false);
            String protectionDescription = WindowData.getProtectionsDescription(win);

            WindowData.WindowDescriptions windowDescriptions = new WindowData.WindowDescriptions();
            windowDescriptions.mDescription = description;
            windowDescriptions.mProtectionDescription = protectionDescription;
            windowDescriptions.mWindow =  win;

            mWindowsDescription.add(windowDescriptions);
        }
    }
    
    /**
     * Groups windows that use the given solution and share description, protection description,
     * exact Uwdn value and shading setup. When no list is passed, the cached descriptions are used
     * and built first if absent.
     */
    public List<List<Window>> getWindowsForSolution(String _solutionCode, String _nhplaceName, List<WindowData.WindowDescriptions> _windowsDesc) {
        List<WindowData.WindowDescriptions> windowDescriptionLst = _windowsDesc;
        if (windowDescriptionLst == null) {
            if (mWindowsDescription == null)
                this.prepareExport();
            windowDescriptionLst = mWindowsDescription;
        }
        List<List<Window>> tlist = new ArrayList<>();
        for (Window window : mWindowLst) {
            boolean may_enter = true;
            // A null place name selects only windows not opening to a not-heated place. A name
            // selects only windows in that named place.
            if (_nhplaceName == null) {
                if (window.getNotHeatedPlace()!=null) may_enter = false;
            } else {
                if (window.getNotHeatedPlace() == null) {
                    may_enter = false;
                } else {
                    if (!window.getNotHeatedPlace().getName().equals(_nhplaceName)) {
                        may_enter = false;
                    }
                }
            }
            if (may_enter) {
                WindowSolution sol = window.getSolution();
                if (sol!=null && sol.getId().equals(_solutionCode)) {
                    boolean found=false;
                    
                    WindowData.WindowDescriptions windowDescription = WindowData.getWindowDescriptionItemForWindow(windowDescriptionLst, window);
                    String winDesc = windowDescription.mDescription;
                    String protectionsDescription = windowDescription.mProtectionDescription;

                    for (List<Window> list : tlist) {
                        WindowData.WindowDescriptions existingDescription = WindowData.getWindowDescriptionItemForWindow(windowDescriptionLst, list.get(0));
                        String existDesc = existingDescription.mDescription;
                        String existProtDesc = existingDescription.mProtectionDescription;
                        // Uwdn values are compared with == on doubles, so they must match exactly
                        // to share a group.
                        if (existDesc.equals(winDesc) && existProtDesc.equals(protectionsDescription) && list.get(0).getUwdn(true) == window.getUwdn(true)) {
                            Window lwin = list.get(0);
                            // A different shading count moves the search on to the next group.
                            if (lwin.getShadingLst().size() != window.getShadingLst().size())
                                continue;
                            
                            boolean shadingEqual = false;
                            if (lwin.getShadingLst().size() == 0) {
                                shadingEqual = true;
                            } else {
                                boolean ashadeDiff = false;
                                // Shadings are compared pairwise by index on name, mobility and
                                // color, so the same shadings listed in a different order count as
                                // different.
                                for (int i=0; i<lwin.getShadingLst().size(); i++) {
                                    Window.ShadingEl lshad = lwin.getShadingLst().get(i);
                                    Window.ShadingEl wshad = window.getShadingLst().get(i);
                                    if (lshad.mShading.getName().equals(wshad.mShading.getName())) {
                                        if (lshad.mIsMobile != wshad.mIsMobile || lshad.mColor != wshad.mColor) {
                                            ashadeDiff = true;
                                        }
                                    } else {
                                        ashadeDiff = true;
                                    }
                                }
                                if (!ashadeDiff) {
                                    shadingEqual = true;
                                }
                            }

                            if (shadingEqual) {
                                found = true;
                                list.add(window);
                                break;
                            }
                            
                            
                        }
                    }
                    if (!found) {
                        List<Window> nlst = new ArrayList<>();
                        nlst.add(window);
                        tlist.add(nlst);
                    }
                }
            }
        }
        return tlist;
    }

    /**
     * Returns the bridge after the named one. Example with [A, B, C]: next("A") is B, next("C")
     * stays at C, next("X") or next(null) is A, and an empty list gives null.
     */
    public LinearThermalBridge nextLTBridge(String _name) {
        boolean isNext = false;
        if (_name != null) {
            for (LinearThermalBridge tb : m_tLBridgeLst) {
                if (isNext) {
                    return tb;
                } else if (tb.getName().equals(_name)) {
                    isNext = true;
                }
            }
        }
        
        if (!isNext) {
            if (m_tLBridgeLst.size()>0) {
                return m_tLBridgeLst.get(0);
            }
        } else {
            if (m_tLBridgeLst.size() > 0) {
                return m_tLBridgeLst.get(m_tLBridgeLst.size() - 1);
            }
        }
        return null;
    }

    /**
     * Mirror of nextLTBridge. With [A, B, C]: prev("C") is B, prev("A") stays at A, an unknown or
     * null name gives C, and an empty list gives null.
     */
    public LinearThermalBridge prevLTBridge(String _name) {
        boolean isBefore = false;
        
        if (_name != null) {
            for (int x = m_tLBridgeLst.size() - 1; x >= 0; x--) {
                LinearThermalBridge tb = m_tLBridgeLst.get(x);
                
                if (isBefore) {
                    return tb;
                } else if (tb.getName().equals(_name)) {
                    isBefore = true;
                }
            }
        }
        
        if (!isBefore) {
            if (m_tLBridgeLst.size()>0) {
                return m_tLBridgeLst.get(m_tLBridgeLst.size() - 1);
            }
        } else {
            if (m_tLBridgeLst.size()>0) {
                return m_tLBridgeLst.get(0);
            }
        }
        return null;
    }

    /**
     * True when the window name appears in the discount list of any door surrounding that
     * discounts windows.
     */
    public boolean isWindowInDoor(String _name) {
        for (Surrounding surr : mSurroundingLst) {
            if (surr.getType() == SurroundingTypeEn.DOOR && surr.isToDiscountWindows()) {
                for (String nwin : surr.getDiscountWindowLst()) {
                    if (_name.equals(nwin)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isHwInsulationRt025() {
        return m_hotWaterInsulationRt025;
    }

    public void setHwInsulationRt025(boolean _hwInsulationRt025) {
        m_hotWaterInsulationRt025 = _hwInsulationRt025;
    }

    public UnitRecsData getRecsData() {
        return m_recsData;
    }

    public void setRecsData(UnitRecsData _recsData) {
        m_recsData = _recsData;
    }

    /**
     * Renames a usage profile everywhere this unit refers to it: spaces' occupancy and lighting
     * profiles, their lighting components, the recs heating, cooling, spot and external lighting
     * profiles, equipment, and the mechanical ventilation profile. Nothing changes when the unit
     * has no recs data.
     */
    public void usageProfileReplaced(String _old, String _new) {
        if (m_recsData != null) {
            for (AreaElement space : mUnitSize.getAreaElements()) {
                if (space.getOccProfile().equals(_old))
                    space.setOccProfile(_new);
                if (space.getIlumProfile().equals(_old))
                    space.setIlumProfile(_new);
                for (IluminationComponent icomponent : space.getIluminationElements()) {
                    if (icomponent.profile.equals(_old))
                        icomponent.profile = _new;
                }
            }

            if (m_recsData.mHeatingProfileName.equals(_old))
                m_recsData.mHeatingProfileName = _new;
            if (m_recsData.mCoolingProfileName.equals(_old))
                m_recsData.mCoolingProfileName = _new;
            if (m_recsData.mSpotTZLightingProfileName.equals(_old))
                m_recsData.mSpotTZLightingProfileName = _new;
            if (m_recsData.mSpotCZLightingProfileName.equals(_old))
                m_recsData.mSpotCZLightingProfileName = _new;
            if (m_recsData.mExternalLightingProfileName.equals(_old))
                m_recsData.mExternalLightingProfileName = _new;
            
            for (Equipment equipment : m_recsData.mEquipmentLst) {
                if (equipment.usageProfile.equals(_old))
                    equipment.usageProfile = _new;
            }

            if (mVentilation.mechanicalVentilationProfile.equals(_old))
                mVentilation.mechanicalVentilationProfile = _new;
        }
    }

    /**
     * Each surrounding and window orientation is passed through OrientationEn.rotate with the
     * octant count. The principal orientation is not touched.
     */
    void rotateUnit(int _octants) {
        for (Surrounding surr : mSurroundingLst) {
            surr.setOrientation(OrientationEn.rotate(surr.getOrientation(), _octants));
        }
        for (Window window : mWindowLst) {
            window.setOrientation(OrientationEn.rotate(window.getOrientation(false), _octants));
        }
    }

    /**
     * Same pass as rotateUnit, using OrientationEn.mirror about the given axis.
     */
    void mirrorUnit(OrientationEn _axis) {
        for (Surrounding surr : mSurroundingLst) {
            surr.setOrientation(OrientationEn.mirror(surr.getOrientation(), _axis));
        }
        for (Window window : mWindowLst) {
            window.setOrientation(OrientationEn.mirror(window.getOrientation(false), _axis));
        }
    }

    /**
     * Builds one label line for each place where the profile is used. Lighting uses are split
     * between principal spaces (thermal zone) and other spaces (complementary), with separate
     * lines for space profiles and lamp components. A null profile name yields an empty list.
     */
    public List<String> profileUsage(String _profileName) {
        List<String> usageLst = new ArrayList<>();
        if (_profileName != null) {
            boolean usedInOccupation = false;
            boolean usedInTZIlumination = false;
            boolean usedInCZIlumination = false;
            boolean usedInTZIluminationLamps = false;
            boolean usedInCZIluminationLamps = false;
            for (AreaElement space : mUnitSize.getAreaElements()) {
                if (space.getOccProfile().equals(_profileName))
                    usedInOccupation = true;
                if (space.getIlumProfile().equals(_profileName)) {
                    if (space.isPrincipalSpace())
                        usedInTZIlumination = true;
                    else
                        usedInCZIlumination = true;
                }

                for (IluminationComponent ilmComp : space.getIluminationElements()) {
                    if (ilmComp.profile.equals(_profileName)) {
                        if (space.isPrincipalSpace())
                            usedInTZIluminationLamps = true;
                        else
                            usedInCZIluminationLamps = true;
                    }
                }
            }
            if (usedInOccupation)
                usageLst.add("- Ocupação");
            if (usedInTZIlumination)
                usageLst.add("- Iluminação da zona térmica");
            if (usedInCZIlumination)
                usageLst.add("- Iluminação dos espaços complementares");
            if (usedInTZIluminationLamps)
                usageLst.add("- Lâmpadas de iluminação da zona térmica");
            if (usedInCZIluminationLamps)
                usageLst.add("- Lâmpadas de iluminação dos espaços complementares");
            
            // m_recsData is read without a null check, so a non-null profile name requires recs
            // data to be present. Heating and cooling are listed only when air conditioning does
            // not follow occupation.
            if (!m_recsData.considerAirConditioningWithOccupation()) {
                if (m_recsData.mHeatingProfileName.equals(_profileName))
                    usageLst.add("- Aquecimento");
                if (m_recsData.mCoolingProfileName.equals(_profileName))
                    usageLst.add("- Arrefecimento");
            }

            if (m_recsData.mSpotTZLightingProfileName.equals(_profileName))
                usageLst.add("- Iluminação dedicada ou de utilização pontual na zona térmica");
            if (m_recsData.mSpotCZLightingProfileName.equals(_profileName))
                usageLst.add("- Iluminação dedicada ou de utilização pontual na zona complementar");
            if (m_recsData.mExternalLightingProfileName.equals(_profileName))
                usageLst.add("- Iluminação exterior");

            // The $VENTILAÇÃO$ equipment entry is skipped. Mechanical ventilation use is reported
            // from the ventilation object at the end instead.
            for (Equipment equip : m_recsData.mEquipmentLst) {
                if (equip.name.equals("$VENTILAÇÃO$"))
                    continue;
                if (equip.usageProfile.equals(_profileName)) {
                    usageLst.add("- Equipamento: " + equip.name);
                }
            }

            if (mVentilation.mechanicalVentilationProfile.equals(_profileName))
                usageLst.add("- Ventilação mecânica");
        }
        return usageLst;
    }

    /**
     * Clears the U aggravation flag on non-vertical surroundings only.
     * clearElementsAggravationValues clears it on all of them.
     */
    void resetHorizontalElementsUAggravation() {
        for (Surrounding surr : mSurroundingLst) {
            if (surr.getPlaceType() != SurroundingPlaceTypeEn.VERTICAL) {
                surr.setAggravateUForATB(false);
            }
        }
    }

    /**
     * A non-empty space-level profile ends the scan at once. A lamp-level profile found in a space
     * only ends that space's inner loop, so a later space can still replace it.
     */
    public String getUsedIlluminationProfile() {
        String pname = "";
        for (AreaElement elm : mUnitSize.getAreaElements()) {
            if (!elm.getIlumProfile().isEmpty()) {
                pname = elm.getIlumProfile();
                break;
            }

            for (IluminationComponent selm : elm.getIluminationElements()) {
                if (!selm.profile.isEmpty()) {
                    pname = selm.profile;
                    break;
                }
            }
        }
        
        // With no profile on any space or lamp, the first recs usage profile is the fallback. An
        // empty string is returned when that is also unavailable.
        if (pname.isEmpty() && m_recsData != null && m_recsData.mUsageProfiles.size() > 0) {
            pname = m_recsData.mUsageProfiles.get(0).profileName;
        }
        
        return pname;
    }
    
    public List<PreferencesKey> getUserVars() {
        return mUserVars;
    }

    public void setUserVars(List<PreferencesKey> _userVars) {
        mUserVars = _userVars;
    }
    
    /**
     * Linear search returning the first entry with the key, or null.
     */
    private PreferencesKey getVarForKey(String _key) {
        for (PreferencesKey pkey : mUserVars) {
            if (pkey.FKey.equals(_key))
                return pkey;
        }
        return null;
    }
    
    public String getStringVar(String _key) {
        return getStringVar(_key, "");
    }

    /**
     * The typed getters do not check FType. A key stored as one type and read as another returns
     * whatever the other value slot holds.
     */
    public String getStringVar(String _key, String _def) {
        PreferencesKey pkey = getVarForKey(_key);
        if (pkey == null)
            return _def;
        
        return pkey.FStringValue;
    }
    
    /**
     * A key that exists but has no path value also yields the default.
     */
    public String getPathVar(String _key, String _def) {
        PreferencesKey pkey = getVarForKey(_key);
        if (pkey == null || pkey.FPathValue == null)
            return _def;
        
        return pkey.FPathValue;
    }
    
    public String getPathVar(String _key) {
        return getPathVar(_key, "");
    }
    
    public int getIntVar(String _key, int _def) {
        PreferencesKey pkey = getVarForKey(_key);
        if (pkey == null)
            return _def;
        
        return pkey.FIntValue;
    }
    
    public double getDoubleVar(String _key) {
        return getDoubleVar(_key, 0.0);
    }
    
    public double getDoubleVar(String _key, double _def) {
        PreferencesKey pkey = getVarForKey(_key);
        if (pkey == null)
            return _def;
        
        return pkey.FDoubleValue;
    }
    
    public boolean getBoolVar(String _key) {
        return getBoolVar(_key, false);
    }
    
    public boolean getBoolVar(String _key, boolean _def) {
        PreferencesKey pkey = getVarForKey(_key);
        if (pkey == null) 
            return _def;
        return pkey.FBoolValue;
    }
    
    /**
     * Each setter overwrites the matching value slot and the type tag of an existing key, or
     * appends a new key, so a key never appears twice through these setters.
     */
    public void setVar(String _key, String _value) {
        PreferencesKey pkey = getVarForKey(_key);
        if (pkey == null) {
            pkey = new PreferencesKey();
            pkey.FKey = _key;
            mUserVars.add(pkey);
        }
        pkey.FStringValue = _value;
        pkey.FType = PreferenceEn.STRING;
    }
    
    public void setPathVar(String _key, String _value) {
        PreferencesKey pkey = getVarForKey(_key);
        if (pkey == null) {
            pkey = new PreferencesKey();
            pkey.FKey = _key;
            mUserVars.add(pkey);
        }
        pkey.FPathValue = _value;
        pkey.FType = PreferenceEn.PATH;
    }
    
    public void setVar(String _key, int _value) {
        PreferencesKey pkey = getVarForKey(_key);
        if (pkey == null) {
            pkey = new PreferencesKey();
            pkey.FKey = _key;
            mUserVars.add(pkey);
        }
        pkey.FIntValue = _value;
        pkey.FType = PreferenceEn.INTEGER;
    }
    
    public void setVar(String _key, double _value) {
        PreferencesKey pkey = getVarForKey(_key);
        if (pkey == null) {
            pkey = new PreferencesKey();
            pkey.FKey = _key;
            mUserVars.add(pkey);
        }
        pkey.FDoubleValue = _value;
        pkey.FType = PreferenceEn.DOUBLE;
    }
    public void setVar(String aKey, boolean aValue) {
        PreferencesKey pkey = getVarForKey(aKey);
        
        if (pkey == null) {
            pkey = new PreferencesKey();
            pkey.FKey = aKey;
            mUserVars.add(pkey);
        }
        
        pkey.FBoolValue = aValue;
        pkey.FType = PreferenceEn.BOOLEAN;
    }
    
    /**
     * Removes only the first entry with the key.
     */
    public void removeVar(String aKey) {
        PreferencesKey to_remove = null;
        for (PreferencesKey pkey: mUserVars) {
            if (pkey.FKey.equals(aKey)) {
                to_remove = pkey;
                break;
            }
        }
        if (to_remove != null)
            mUserVars.remove(to_remove);
    }
    
    /**
     * Copies every improvement-measure unit attached to this unit and attaches the copies to
     * aDestUnit. Each copy gets a new id above the project's last fraction id and a name not used
     * by any unit. Measures of aDestUnit pointing at the source unit's id are re-pointed to the
     * copy. A clone failure is reported through sendCrashError and that unit is skipped.
     */
    public void cloneVirtualUnits(Unit aDestUnit) {
        int last_id = mProject.getLastFractionId();
        List<Unit> toAdd = new ArrayList<>();
        for (Unit bf: mProject.getUnitLst(true)) {
            if (bf.mIsImprovementMeasure && bf.getImprovementAssociatedToFId() == this.mUnitId) {
                try {
                    Unit tfrac = bf.clone();
                    tfrac.setImprovementAssociatedToFId(aDestUnit.getUnitId());
                    
                    boolean nameExists = true;
                    int cnt = 1;
                    String old_name = tfrac.getName();
                    // Ids are taken from a counter that starts at the project's last id and grows
                    // with every copy, so copies made in one call get consecutive ids.
                    last_id += 1;
                    tfrac.setUnitID(last_id);
                    String nname= "";
                    List<Unit> unit_lst = mProject.getUnitLst(true);
                    
                    // Tries suffixes _1, _2 and so on until a name is free. Example: for a unit
                    // named A while A_1 already exists, A_1 is found and A_2 is chosen.
                    while(nameExists) {
                        nname = old_name + "_" + cnt;
                        boolean found = false;
                        for (Unit unit: unit_lst) {
                            if (nname.equals(unit.getName())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            nameExists = false;
                        cnt += 1;
                    }
                    
                    
                    tfrac.setName(nname);
                    toAdd.add(tfrac);
                    for (ImprovementMeasure item: aDestUnit.mImprovementMeasureLst) {
                        if (item.getVirtualFractionId() == bf.getUnitId()) {
                            item.setVirtualFractionId(tfrac.getUnitId());
                        }
                    }
                } catch (CloneNotSupportedException e) {
                    Globals.coreWorker.sendCrashError(e, true);
                }
                    
            }
        }
        // Copies are added only after the scan over the project's units has finished.
        for (Unit bf: toAdd)
            mProject.addFraction(bf);
    }
    
    public void addImprovementMeasure(ImprovementMeasure aImprovementMeasure) {
        mImprovementMeasureLst.add(aImprovementMeasure);
    }

    public void addNotHeatedPlace(NHPlace aPlace) {
        mNotHeatedPlaceLst.add(aPlace);
    }

    public void addSurrounding(Surrounding aSurr) {
        mSurroundingLst.add(aSurr);
    }

    public void addWindow(Window aWindow) {
        mWindowLst.add(aWindow);
    }

    public String getAcNotes() {
        return mAirConditioningNotes;
    }

    public double getArea() {
        return getArea(false);
    }
    
    public double getPrincipalArea() {
        return getPrincipalArea(false);
    }
    
    /**
     * A zero principal area is raised to 0.1 so divisions by it stay finite. The complementary
     * area below is returned unfloored.
     */
    private double getPrincipalArea(boolean aIsResult) {
        double area = mUnitSize.getTypeAArea(aIsResult);
        if (area == 0) {
            area = 0.1;
        }
        return area;
    }
    
    public double getComplementaryArea() {
        return getComplementaryArea(false);
    }
    
    private double getComplementaryArea(boolean aIsResult) {
        return mUnitSize.getTypeBArea(aIsResult);
    }
    
    /**
     * Zero total area is raised to 0.1, which keeps ratios such as getWindowPercentageArea finite.
     */
    public double getArea(boolean aIsResult) {
        double area = mUnitSize.getArea(aIsResult);
        if (area == 0) {
            area = 0.1;
        }
        return area;
    }

    public UnitTypeEn getUnitType() {
        return mUnitType;
    }

    public String getConclusion() {
        return mConclusion;
    }

    public double getCurrentAnnualMaintenance() {
        return mCurrentAnnualMaintenance;
    }

    public String getDoorNumber() {
        return mDoorNumber;
    }

    /**
     * The N argument is ignored because aConsiderOr is false, so windows of every orientation are
     * summed.
     */
    public double getExternalWindowsArea() {
        return getExternalWindowsArea(OrientationEn.N, false);
    }
    
    /**
     * Sums the net area of external vertical surroundings, doors excluded.
     */
    public double getExternalVerticalSurroundingsArea() {
        double area_tot = 0;
        for (Surrounding surr: mSurroundingLst) {
            if (surr.getPosition() == SurroundingPlacePosEn.EXTERNAL 
                && surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL 
                && surr.getType() != SurroundingTypeEn.DOOR) {
                
                area_tot += getSurroundingFinalArea(surr.getName());
            }
        }
        return area_tot;
    }
    
    public double getExternalWindowsArea(OrientationEn aOrientation) {
        return getExternalWindowsArea(aOrientation, true);
    }

    /**
     * Only windows in external position count, with or without an orientation filter.
     */
    private double getExternalWindowsArea(OrientationEn aOrientation, boolean aConsiderOr) {
        double area_tot = 0;
        for (Window window : mWindowLst) {
            if (window.getPosition() == SurroundingPlacePosEn.EXTERNAL) {
                if (!aConsiderOr) {
                    area_tot += window.getArea();
                } else if (aOrientation == window.getOrientation(false)) {
                    area_tot += window.getArea();
                }
            }
        }
        return area_tot;
    }

    /**
     * Returns one rounded net area per surrounding that uses the solution, in list order.
     */
    public List<Double> getFinalAreaForSolutionInLst(String aSolutionCode, boolean aIsResult) {
        List<Double> area_lst = new ArrayList<>();
        for (Surrounding surr : mSurroundingLst) {
            SurroundingSolution sol = surr.getSolution();
            if (sol != null && sol.getId().equals(aSolutionCode)) {
                area_lst.add(DMath.roundResult(getSurroundingFinalArea(surr.getName()), aIsResult));
            }
        }
        return area_lst;
    }

    public int getUnitId() {
        return mUnitId;
    }

    public UnitSize getUnitSize() {
        return mUnitSize;
    }
    
    public AreaElement getAreaElementByName(String _name) {
        List<AreaElement> elmlst= mUnitSize.getAreaElements();
        for (AreaElement element: elmlst) {
            if (element.getName().equals(_name)) {
                return element;
            }
        }
        return null;
    }

    public String getUnitUsage() {
        return mUnitUsage;
    }

    public String getGeneralImprovementNotes() {
        return mGeneralImprovementNotes;
    }

    public double getHeightFromGround() {
        return mUnitSize.getHeightFromGround();
    }
    
    public String getHotWaterVolumeJustification() {
        return mHotWaterVolumeJustification;
    }
    
    public String getHotWaterSystemNotes() {
        return mHotWaterSystemNotes;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public int getImprovementAssociatedToFId() {
        return mImprovementAssociatedToUId;
    }

    /**
     * -1 is treated as "no virtual fraction", so it never matches even when _id is -1.
     */
    public ImprovementMeasure getImprovementMeasureAssociatedWithFId(int _id) {
        for (ImprovementMeasure measure : mImprovementMeasureLst) {
            int ass_id = measure.getVirtualFractionId();
            if (ass_id != -1 && ass_id == _id) {
                return measure;
            }
        }
        return null;
    }

    public void clearImprovementMeasureLst() {
        mImprovementMeasureLst.clear();
    }

    public List<ImprovementMeasure> getImprovementMeasureLst() {
        return mImprovementMeasureLst;
    }

    public ImprovementMeasure getImprovementMeasureByName(String _name) {
        for (ImprovementMeasure im : mImprovementMeasureLst) {
            if (im.getName().equals(_name))
                return im;
        }
        return null;
    }

    public Inertia getInertia() {
        return mInertia;
    }

    /**
     * Fixed value, independent of any unit data.
     */
    public double getInternalGain() {
        return 4.0;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public double getMeanFloorHeight() {
        return mUnitSize.getMeanFloorHeight();
    }

    public double getCeiling(boolean _isResult) {
        return mUnitSize.getCeiling(_isResult);
    }
    
    public double getPrincipalCeiling(boolean _isResult) {
        return mUnitSize.getTypeACeiling(_isResult);
    }
    
    public double getComplementaryCeiling(boolean _isResult) {
        return mUnitSize.getTypeBCeiling(_isResult);
    }

    /**
     * Null starts at the first surrounding. The last surrounding, and one not in the list, both
     * yield null.
     */
    public Surrounding getNextSurrounding(Surrounding _aSurrounding) {
        if (_aSurrounding == null) {
            if (mSurroundingLst.size() > 0) {
                return mSurroundingLst.get(0);
            }
        } else {
            int index = mSurroundingLst.indexOf(_aSurrounding);
            if (index != -1)
                if (index < mSurroundingLst.size() - 1) {
                    return mSurroundingLst.get(index + 1);
                }
        }
        return null;
    }

    /**
     * Same stepping rules as getNextSurrounding, over the window list.
     */
    public Window getNextWindow(Window _aWindow) {
        if (_aWindow == null) {
            if (mWindowLst.size() > 0) {
                return mWindowLst.get(0);
            }
        } else {
            int index = mWindowLst.indexOf(_aWindow);
            if (index != -1)
                if (index < mWindowLst.size() - 1) {
                    return mWindowLst.get(index + 1);
                }
        }
        return null;
    }

    public String getNotes() {
        return mNotes;
    }

    public NHPlace getNotHeatedPlaceByName(String _aName) {
        for (NHPlace space : mNotHeatedPlaceLst) {
            if (space.getName().equals(_aName))
                return space;
        }
        return null;
    }

    public NHPlace getNotHeatedPlaceById(int _id){
        for (NHPlace space : mNotHeatedPlaceLst) {
            if (space.getObjectNumberId()==_id) {
                return space;
            }
        }
        return null;
    }

    public List<NHPlace> getNotHeatedPlaceLst() {
        return mNotHeatedPlaceLst;
    }

    public int getNumberBodies() {
        return mNumberBodies;
    }

    public int getNumberFloors() {
        return mNumberFloors;
    }

    public int getNumberRooms() {
        return mNumberBedRooms;
    }

    public int getNumberRoomsHw() {
        return mNumberRoomsHws;
    }
    
    /**
     * A hot-water room count of -1 falls back to the bedroom count, and ProjectData turns the room
     * count into occupants.
     */
    public int getOccupantsNumber() {
        int rnum = mNumberRoomsHws;
        if (rnum == -1)
            rnum = mNumberBedRooms;
        return ProjectData.getOccupantNumberByRooms(rnum);
    }

    public String getPoliceNumber() {
        return mPoliceNumber;
    }

    /**
     * Null also returns the first element rather than the last. The first element, and one not in
     * the list, both yield null.
     */
    public Surrounding getPreviousSurrounding(Surrounding _aSurrounding) {
        if (_aSurrounding == null) {
            if (mSurroundingLst.size() > 0) {
                return mSurroundingLst.get(0);
            }
        } else {
            int index = mSurroundingLst.indexOf(_aSurrounding);
            if (index > 0) {
                return mSurroundingLst.get(index - 1);
            }
        }
        return null;
    }

    /**
     * Same stepping rules as getPreviousSurrounding, over the window list.
     */
    public Window getPreviousWindow(Window _aWindow) {
        if (_aWindow == null) {
            if (mWindowLst.size() > 0) {
                return mWindowLst.get(0);
            }
        } else {
            int index = mWindowLst.indexOf(_aWindow);
            if (index > 0) {
                return mWindowLst.get(index - 1);
            }
        }
        return null;
    }

    public OrientationEn getPrincipalOrientation() {
        return mPrincipalOrientation;
    }

    public Project getProject() {
        return mProject;
    }

    public String getSolutionsResume() {
        return mSolutionsResume;
    }

    public Surrounding getSurroundingByName(String _aName) {
        for (Surrounding surrounding : mSurroundingLst) {
            if (surrounding.getName().equals(_aName))
                return surrounding;
        }
        return null;
    }
    
    public Surrounding getSurroundingById(int _code) {
        for (Surrounding surrounding : mSurroundingLst) {
            if (surrounding.getObjectNumberId() == _code)
                return surrounding;
        }
        return null;
    }
    
    /**
     * Sums raw surrounding areas, without equal parts or discounts. Names that match no
     * surrounding are skipped.
     */
    public double getSurroundingAreaForCodes(List<String> _surrCodes) {
        double area_tot=0;
        for (String code : _surrCodes) {
            Surrounding surr = getSurroundingByName(code);
            if (surr != null)
                area_tot += surr.getArea();
        }
        return area_tot;
    }

    /**
     * Gross area times equal parts, minus listed windows and listed thermal-bridge, external and
     * internal surroundings. Example: area 10 with 2 equal parts gives 20. Discounting a window of
     * 3 and a surrounding of 4 leaves 13. An unknown name returns 0.
     */
    public double getSurroundingFinalArea(String _code) {
        double area=0;
        Surrounding surr = getSurroundingByName(_code);
        if (surr != null) {
            area = surr.getArea() * surr.getEqualParts();
            if (surr.isToDiscountWindows()) {
                List<String> window_codes = surr.getDiscountWindowLst();
                double win_area = getWindowAreaForCodes(window_codes);
                area -= win_area;
            }
            List<String> surr_codes = new ArrayList<>();
            if (surr.isToDiscountThermalBridges()) {
                for (String pcode : surr.getDiscountThermalBridgesLst())
                    surr_codes.add(pcode);
            }
            if (surr.isToDiscountExternalSurroundings()) {
                for (String pcode : surr.getDiscountExternalSurrLst())
                    surr_codes.add(pcode);
            }
            if (surr.isToDiscountInternalSurroundings()) {
                for (String pcode : surr.getDiscountInternalSurrLst())
                    surr_codes.add(pcode);
            }
            // Entries naming the surrounding itself are dropped, so it never subtracts its own
            // area. There is one removal per matching entry, so every occurrence goes.
            List<String> toRemove = new ArrayList<>();
            for (String surr_n : surr_codes) {
                if (surr.getName().equals(surr_n)) {
                    toRemove.add(surr.getName());
                }
            }
            for (String surr_n : toRemove) {
                surr_codes.remove(surr_n);
            }
            double surr_area = getSurroundingAreaForCodes(surr_codes);
            area -= surr_area;
        }
        return area;
    }

    public List<Surrounding> getSurroundingLst() {
        return mSurroundingLst;
    }
    
    /**
     * Groups surroundings of the given type, position and solution by identical description.
     * Buried position selects only soil-contact elements, and every other position excludes them.
     */
    public List<List<Surrounding>> getSurroundingsForSolution(String _solutionCode, 
        SurroundingTypeEn _type, 
        String _nhplaceName, 
        SurroundingPlacePosEn _position) {
        
        List<List<Surrounding>> tlist = new ArrayList<>();
        
        boolean buried = false;
        if (_position == SurroundingPlacePosEn.BURIED)
            buried = true;
        
        for (Surrounding surr : mSurroundingLst) {
            if (surr.getType() == _type 
                && surr.getPosition() == _position 
                && ((!surr.isWithSoilElement() || buried) && (surr.isWithSoilElement() || !buried))) {
                boolean may_enter = true;
                
                NHPlace surr_nhplace = surr.getNotHeatedPlace();
                
                // The place filter applies only when both the element and the call have a place
                // name. Elements without a not-heated place pass even when a name is given.
                if (surr_nhplace != null && _nhplaceName != null) {
                    if (!surr_nhplace.getName().equals(_nhplaceName)) {
                        may_enter = false;
                    }
                }
                if (may_enter) {
                    SurroundingSolution sol = surr.getSolution();
                    if (sol != null && sol.getId().equals(_solutionCode)) {
                        boolean found=false;
                        for (List<Surrounding> list: tlist) {
                            // Descriptions are recomputed on each comparison, so cost grows with
                            // elements times groups.
                            String desc1 = Globals.coreWorker.getDescription(surr, false);
                            String desc2 = Globals.coreWorker.getDescription(list.get(0), false);
                            
                            if (desc1.equals(desc2)) {
                                found = true;
                                list.add(surr);
                                break;
                            }
                        }
                        if (!found) {
                            List<Surrounding> nlst = new ArrayList<>();
                            nlst.add(surr);
                            tlist.add(nlst);
                        }
                    }
                }
            }
        }
        return tlist;
    }

    public double getTotalEsolarAC() {
        double eSolarAc=0;
        return eSolarAc;
    }

    public Ventilation getVentilation() {
        return mVentilation;
    }

    /**
     * ESSC units use only the type A (principal) volume, while other types use the whole volume.
     */
    public double getVolume(boolean aIsResult) {
        if(mUnitType == UnitTypeEn.ESSC){
            return mUnitSize.getTypeAVolume(aIsResult);
        }
        else{
            return mUnitSize.getVolume(aIsResult);
        }
    }

    /**
     * Names that match no window are skipped.
     */
    public double getWindowAreaForCodes(List<String> aWindowCodes) {
        double area_tot=0;
        for (String code : aWindowCodes) {
            Window window = getWindowByName(code);
            if (window != null)
                area_tot += window.getArea();
        }
        return area_tot;
    }

    public Window getWindowByName(String aString) {
        for (Window window : mWindowLst) {
            if (window.getName().equals(aString)) {
                return window;
            }
        }
        return null;
    }

    public Window getWindowByCode(int aId) {
        for (Window window : mWindowLst) {
            if (window.getObjectNumberId() == aId) 
                return window;
        }
        return null;
    }
    
    public List<Window> getWindowsForAreaElement(AreaElement element) {
        List<Window> windows = new ArrayList<>();
        for (Window window : mWindowLst) {
            // Objects.equals lets a window with no room match an element whose name is also null.
            if (Objects.equals(window.areaElementName, element.m_name)) {
                windows.add(window);
            }
        }
        return windows;
    }

    /**
     * External window area as a percentage of floor area. Example: 15 of window area on 100 of
     * floor gives 15.
     */
    public double getWindowPercentageArea(boolean _isResult) {
        double win_area = getExternalWindowsArea();
        double frac_area = getArea();
        return DMath.roundResult(100 * (win_area / frac_area), _isResult);
    }

    public List<Window> getWindows() {
        return mWindowLst;
    }
    
    public List<Window> getWindowsByOrientation(OrientationEn _orient) {
        List<Window> ret_lst = new ArrayList<>();
        for (Window window: mWindowLst) {
            if (window.getOrientation(false) == _orient) {
                ret_lst.add(window);
            }
        }
        return ret_lst;
    }

    /**
     * Every window gets the same constant text as its key, so all windows end up in a single group
     * in list order. An empty unit gives an empty list.
     */
    public List<List<Window>> getWindowsDescriptionTypes() {
        List<List<Window>> retLst = new ArrayList<>();
        List<String> text_lst = new ArrayList<>();
        for (Window wind : mWindowLst) {
            String desc_text = "";
            int item_cnt = retLst.size();
            boolean found = false;

            for (int x = 0; x < item_cnt; x++) {
                if (text_lst.get(x).equals(desc_text)) {
                    found = true;
                    List<Window> wind_lst = retLst.get(x);
                    wind_lst.add(wind);
                    break;
                }
            }

            if (!found) {
                text_lst.add(desc_text);
                List<Window> nwl = new ArrayList<>();
                nwl.add(wind);
                retLst.add(nwl);
            }
        }
        return retLst;
    }

    public boolean isHeightByFloorNumber(){
        return mUnitSize.isHeightByFloorNumber();
    }

    public boolean isHotWaterNeccByPeople() {
        return mIsHotWaterNeccByPeople;
    }

    public boolean isImprovementMeasure() {
        return mIsImprovementMeasure;
    }

    /**
     * EHSC units always report nocturnal occupation, and the stored flag applies only to other
     * types.
     */
    public boolean hasNocturneOccupation() {
        if (mUnitType == UnitTypeEn.EHSC)
            return true;
        return mHasNocturneOccupation;
    }
    
    public void setNocturneOccupation(boolean aValue) {
        mHasNocturneOccupation = aValue;
    }

    /**
     * Matches by object identity, while solutionExistsInSurroundings matches by id.
     */
    boolean isSurroundingSolutionUsed(SurroundingSolution aSolution) {
        boolean is_used = false;
        for (Surrounding surr : mSurroundingLst) {
            SurroundingSolution sur_sol = surr.getSolution();
            if (sur_sol == null)
                continue;
            
            if (sur_sol == aSolution) {
                is_used = true;
                break;
            }
        }
        return is_used;
    }

    boolean isWindowSolutionUsed(WindowSolution aSolution) {
        boolean is_used = false;
        for (Window win : mWindowLst) {
            WindowSolution win_sol = win.getSolution();
            if (win_sol == null)
                continue;
            if (win_sol == aSolution) {
                is_used = true;
                break;
            }
        }
        return is_used;
    }

    public void removeImprovementMeasure(ImprovementMeasure aMeasure) {
        mImprovementMeasureLst.remove(aMeasure);
    }

    public void removeNotHeatedPlace(NHPlace aPlace) {
        mNotHeatedPlaceLst.remove(aPlace);
    }

    /**
     * Each removeSurrounding method stops right after the removal, so the for-each iterator is not
     * advanced over the modified list.
     */
    public void removeSurroundingById(String _id){
        for (Surrounding surrounding : mSurroundingLst) {
            if (surrounding.getId().equals(_id)){
                mSurroundingLst.remove(surrounding);
                break;
            }
        }
    }
    
    public void removeSurroundingById(int _code) {
        for (Surrounding surrounding : mSurroundingLst) {
            if (surrounding.getObjectNumberId() == _code) {
                mSurroundingLst.remove(surrounding);
                break;
            }
        }
    }
    
    public void removeSurroundingByName(String _name) {
        for (Surrounding surrounding : mSurroundingLst) {
            if (surrounding.getName().equals(_name)){
                mSurroundingLst.remove(surrounding);
                break;
            }
        }
    }
    
    public void removeWindowById(String _id) {
        removeWindowById(_id, -1);
    }

    public void removeWindowByName(String _name){
        removeWindowByName(_name, -1);
    }

    /**
     * A non-negative _number reduces the window's equal count. The window is removed when the
     * count does not exceed _number. Example: count 3 minus 1 leaves 2, while count 3 with 3
     * removes it. -1 removes it outright.
     */
    public void removeWindowById(String _id, int _number) {
        for (Window window : mWindowLst) {
            if (window.getId().equals(_id)) {
                if (_number>=0) {
                    if (window.getNumberOfEquals() > _number) {
                        window.setNumberOfEquals(window.getNumberOfEquals() - _number);
                    } else {
                        mWindowLst.remove(window);
                    }
                }
                else {
                    mWindowLst.remove(window);
                }
                break;
            }
        }
    }
    
    public void removeWindowById(int aId) {
        for (Window window : mWindowLst) {
            if (window.getObjectNumberId() == aId) {
                mWindowLst.remove(window);
                break;
            }
        }
    }
    
    public void removeWindowByName(String _name, int _number) {
        for (Window window : mWindowLst) {
            if (window.getName().equals(_name)) {
                if (_number >= 0) {
                    if (window.getNumberOfEquals() > _number) {
                        window.setNumberOfEquals(window.getNumberOfEquals() - _number);
                    } else {
                        mWindowLst.remove(window);
                    }
                }
                else {
                    mWindowLst.remove(window);
                }
                break;
            }
        }
    }

    /**
     * Matches winter and summer shading by identity, each replaced independently.
     */
    void replaceShading(Shading _old, Shading _new) {
        for (Window window : mWindowLst) {
            if (window.getWinterShading() == _old) {
                window.setWinterShading(_new);
            }
            if (window.getSummerShading() == _old) {
                window.setSummerShading(_new);
            }
        }
    }

    /**
     * Replaces by solution id in the live list and, when present, in the back list.
     */
    void replaceSurroundingSolution(String _old, SurroundingSolution _new) {
        for (Surrounding surr : mSurroundingLst) {
            SurroundingSolution solution = surr.getSolution();
            if (solution != null && solution.getId().equals(_old)) {
                surr.setSolution(_new);
            }
        }
        
        if (m_surroundingBackLst != null) {
            for (Surrounding surr : m_surroundingBackLst) {
                SurroundingSolution solution = surr.getSolution();
                if (solution != null && solution.getId().equals(_old)) {
                    surr.setSolution(_new);
                }
            }
        }
    }
    
    void replaceWindowSolution(String _old, WindowSolution _new) {
        for (Window window : mWindowLst) {
            WindowSolution solution = window.getSolution();
            if (solution != null && solution.getId().equals(_old)) {
                window.setSolution(_new);
            }
        }

        if (m_windowBackLst != null) {
            for (Window window : m_windowBackLst) {
                WindowSolution solution = window.getSolution();
                if (solution != null && solution.getId().equals(_old)) {
                    window.setSolution(_new);
                }
            }
        }
    }

    public void setAirConditioningNotes(String _notes) {
        mAirConditioningNotes = _notes;
    }

    /**
     * Returns early when the type is unchanged, so the conversion below runs only on a real
     * change. Switching to ESSC creates base recs data if none exists.
     */
    public void setUnitType(UnitTypeEn _unitType) {
        if (mUnitType == _unitType) 
            return;
        mUnitType = _unitType;
        if(_unitType == UnitTypeEn.ESSC && m_recsData == null)
            RECSAuxCalc.createBaseRecsData(this);
        convertUnitType();
    }

    public void setConclusion(String _conclusion) {
        mConclusion = _conclusion;
    }

    public void setCurrentAnnualMaintenance(double _currentAnnualMaintenance) {
        mCurrentAnnualMaintenance = _currentAnnualMaintenance;
    }

    public void setDoorNumber(String _doorNumber) {
        mDoorNumber = _doorNumber;
    }

    public void setUnitID(int _id) {
        mUnitId = _id;
    }

    public void setUnitSize(UnitSize _size) {
        mUnitSize = _size;
    }
    
    public void setUnitUsage(String _unitUsage) {
        mUnitUsage = _unitUsage;
    }

    public void setGeneralImprovementNotes(String _notes) {
        mGeneralImprovementNotes = _notes;
    }

    public void setHotWaterNecc(double _hotWaterNecc) {
        mHotWaterNecc = _hotWaterNecc;
    }

    public void setHotWaterNeccByPeople(boolean _isHotWaterNeccByPeople) {
        mIsHotWaterNeccByPeople = _isHotWaterNeccByPeople;
    }
    
    public void setHotWaterVolumeJustification(String _hotWaterVolumeJustification) {
        mHotWaterVolumeJustification = _hotWaterVolumeJustification;
    }

    public void setHotWaterSystemNotes(String _notes) {
        mHotWaterSystemNotes = _notes;
    }

    public void setImagePath(String _imagePath) {
        mImagePath = _imagePath;
    }

    public void setImprovementAssociatedToFId(int _id) {
        mImprovementAssociatedToUId = _id;
    }

    public void setIsImprovementMeasure(boolean _isImprovementMeasure) {
        mIsImprovementMeasure = _isImprovementMeasure;
    }

    public void setIsAssociatedWithGlobalResultsMeasure(boolean _value) {
        mIsAssociatedWithGlobalResultsMeasure = _value;
    }

    public boolean isAssociatedWithGlobalResultsMeasure() {
        return mIsAssociatedWithGlobalResultsMeasure;
    }

    public void setImprovementMeasureLst(List<ImprovementMeasure> _improvementMeasures) {
        mImprovementMeasureLst = _improvementMeasures;
    }

    public void setInertia(Inertia _inertia) {
        mInertia = _inertia;
    }

    public void setIsHeightByFloorNumber(boolean isFloorNumber) {
        mUnitSize.setHeightByFloorNumber(isFloorNumber);
    }

    public void setLatitude(String _latitude) {
        mLatitude = _latitude;
    }

    public void setLongitude(String _longitude) {
        mLongitude = _longitude;
    }

    public void setMeanFloorHeight(double _aHeight) {
        mUnitSize.setMeanFloorHeight(_aHeight);
    }

    public void setNotes(String _notes) {
        mNotes = _notes;
    }

    public void setNotHeatedPlaceLst(List<NHPlace> _notHeatedPlaces) {
        mNotHeatedPlaceLst = _notHeatedPlaces;
    }

    public void setNumberBodies(int _numberBodies) {
        mNumberBodies = _numberBodies;
    }

    public void setNumberFloors(int _numberFloors) {
        mNumberFloors = _numberFloors;
    }

    public void setNumberRooms(int _numberRooms) {
        mNumberBedRooms = _numberRooms;
    }
    
    public void setNumberRoomsHw(int _numberRooms) {
        mNumberRoomsHws = _numberRooms;
    }
    
    public void setPoliceNumber(String _policeNumber) {
        mPoliceNumber = _policeNumber;
    }

    public void setPrincipalOrientation(OrientationEn _principalOrientation) {
        mPrincipalOrientation = _principalOrientation;
    }

    public void setProject(Project _project) {
        mProject = _project;
    }

    public void setSolutionsResume(String _solutionsResume) {
        mSolutionsResume = _solutionsResume;
    }

    public void setSurroundingLst(List<Surrounding> _surroundings) {
        mSurroundingLst = _surroundings;
    }

    public void setVentilation(Ventilation _ventilation) {
        mVentilation = _ventilation;
    }

    public void setWindowLst(List<Window> _windows) {
        mWindowLst = _windows;
    }

    /**
     * Replaces the surrounding with the old name in place, then renames references in every
     * discount list. The new name is appended at the end of each list, while
     * surroundingNameChanged keeps the original position.
     */
    public void replaceSurrounding(Surrounding _surr, String _oldName) {
        for (int x = 0; x < mSurroundingLst.size(); x++) {
            Surrounding surrounding = mSurroundingLst.get(x);

            if (surrounding.getName().equals(_oldName)) {
                mSurroundingLst.remove(surrounding);
                mSurroundingLst.add(x, _surr);
                break;
            }
        }
        for (Surrounding surrnd : mSurroundingLst) {
            if (surrnd.getDiscountExternalSurrLst().contains(_oldName)) {
                surrnd.getDiscountExternalSurrLst().remove(_oldName);
                surrnd.getDiscountExternalSurrLst().add(_surr.getName());
            }
            if (surrnd.getDiscountInternalSurrLst().contains(_oldName)) {
                surrnd.getDiscountInternalSurrLst().remove(_oldName);
                surrnd.getDiscountInternalSurrLst().add(_surr.getName());
            }
            if (surrnd.getDiscountThermalBridgesLst().contains(_oldName)) {
                surrnd.getDiscountThermalBridgesLst().remove(_oldName);
                surrnd.getDiscountThermalBridgesLst().add(_surr.getName());
            }
        }
    }
    
    public double getVolume() {
        return getVolume(false);
    }


    /**
     * Keeps the list position when the old window is present. Discount-window references are
     * renamed only when the names differ, with the new name appended at the end of each list.
     */
    public void replaceWindow(Window _old, Window _new) {
        int obj_index = mWindowLst.indexOf(_old);
        if (obj_index != -1) {
            mWindowLst.remove(_old);
            mWindowLst.add(obj_index, _new);
        }
        if (!_old.getName().equals(_new.getName())) {
            for (Surrounding surr : mSurroundingLst) {
                boolean replace = false;
                
                for (String str : surr.getDiscountWindowLst()) {
                    if (str.equals(_old.getName())) {
                        replace = true;
                        break;
                    }
                }
                if (replace) {
                    surr.getDiscountWindowLst().remove(_old.getName());
                    surr.getDiscountWindowLst().add(_new.getName());
                }
            }
        }
    }

    public ImprovementMeasureJustificationEn getNonExistingMeasureJustification() {
        return mNonExistingMeasureJustification;
    }

    public void setNonExistingMeasureJustification(ImprovementMeasureJustificationEn _justification) {
        mNonExistingMeasureJustification = _justification;
    }

    /**
     * Only measures already linked to some unit are re-linked to this one. Unlinked measures stay
     * unlinked.
     */
    public void updateImprovementData() {
        for (ImprovementMeasure imp : mImprovementMeasureLst) {
            if (imp.getUnitAssociated()!=null) {
                imp.setUnitAssociated(this);
            }
        }
    }

    boolean solutionExistsInSurroundings(SurroundingSolution _sol) {
        for (Surrounding surr : mSurroundingLst) {
            if (surr.getSolution() != null && surr.getSolution().getId().equals(_sol.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the new solution by id among the project's window solutions, the last match
     * winning, and changes nothing if it is not found. Only the live window list is updated.
     */
    public void replaceSolutionInWindows(String _old, String _new) {
        WindowSolution newSol = null;
        for (WindowSolution wsol:mProject.getWindowSolutions()) {
            if (wsol.getId().equals(_new)) {
                newSol = wsol;
            }
        }
        if (newSol != null) {
            for (Window bwin : mWindowLst) {
                if (bwin.getSolution() != null && bwin.getSolution().getId().equals(_old)) {
                    bwin.setSolution(newSol);
                }
            }
        }
    }
    
    /**
     * Same lookup as the window version, but surroundings in the back list are updated too.
     */
    public void replaceSolutionInSurroundings(String oldSolId, String newSolId) {
        SurroundingSolution newSol = null;
        for (SurroundingSolution ssol : mProject.getSolutions().getSurroundingSolutions()) {
            if (ssol.getId().equals(newSolId)) {
                newSol = ssol;
            }
        }
        
        if (newSol != null) {
            for (Surrounding bsurr : mSurroundingLst) {
                if (bsurr.getSolution()!=null && bsurr.getSolution().getId().equals(oldSolId)) {
                    bsurr.setSolution(newSol);
                }
            }
            if (m_surroundingBackLst != null) {
                for (Surrounding bsurr : m_surroundingBackLst) {
                    if (bsurr.getSolution()!=null && bsurr.getSolution().getId().equals(oldSolId)) {
                        bsurr.setSolution(newSol);
                    }
                }
            }
        }
    }
    
    /**
     * Each list's first occurrence is renamed at its current index, so order is kept.
     */
    public void surroundingNameChanged(String _old, String _new) {
        for (Surrounding surr : mSurroundingLst) {
            int index;
            index = surr.getDiscountExternalSurrLst().indexOf(_old);
            if (index != -1) {
                surr.getDiscountExternalSurrLst().set(index, _new);
            }
            
            index = surr.getDiscountInternalSurrLst().indexOf(_old);
            if (index != -1) {
                surr.getDiscountInternalSurrLst().set(index, _new);
            }
            
            index = surr.getDiscountThermalBridgesLst().indexOf(_old);
            if (index != -1) {
                surr.getDiscountThermalBridgesLst().set(index, _new);
            }
        }
    }
    
    public void windowNameChanged(String aOld, String aNew) {
        for (Surrounding surr: mSurroundingLst) {
            int index = surr.getDiscountWindowLst().indexOf(aOld);
            if (index != -1) 
                surr.getDiscountWindowLst().set(index, aNew);
        }
    }

    /**
     * Clears the U aggravation flag on every surrounding, vertical ones included.
     */
    void clearElementsAggravationValues() {
        for (Surrounding surr: mSurroundingLst) {
            surr.setAggravateUForATB(false);
        }
    }
    
    /**
     * Writes the fields needed for any conversion first and adds the descriptive fields only for
     * TO_SAVE. Child objects and lists are written through their own toJSon with the same type.
     * Values are stored as Java objects, enum constants included, and updateFromJSon reads them
     * back with casts.
     */
    public void toJSon(JSONObject obj, JSonConvertTypeEn type) {
        obj.put("__TYPE__", JSonObjectTypeEn.UNIT);
        // The unit itself always carries id 0, while child list elements are matched by their own
        // __ID__ on update.
        obj.put("__ID__", 0);
        
        // mNumberBedRooms
        obj.put("NumberBedRooms", mNumberBedRooms);
        
        // mNumberRoomsHws
        obj.put("NumberRoomsHws", mNumberRoomsHws);
        
        // mUnitType
        obj.put("FractionType", mUnitType);
        
        // mNumberFloors
        obj.put("NumberFloors", mNumberFloors);
        
        // mHotWaterNecc
        obj.put("HotWaterNecc", mHotWaterNecc);
        
        // mIsHotWaterNeccByPeople
        obj.put("IsHotWaterNeccByPeople", mIsHotWaterNeccByPeople);

        // m_hydricCertification
        obj.put("HidricCertification", m_hydricCertification);
        
        // m_hasGasSupply
        obj.put("HasGasSupply", m_hasGasSupply);
        
        // m_areAllSpacesPrincipal
        obj.put("AreAllSpacesPrincipal", m_areAllSpacesPrincipal);
        
        // m_hotWaterInsulationRt025
        obj.put("HwInsulationRt025", m_hotWaterInsulationRt025);
        
        // mIsAllWindowGlassNumberFixed
        obj.put("IsAllWindowGlassNumberFixed", mIsAllWindowGlassNumberFixed);
        
        // mAllWindowGlassNumber
        obj.put("AllWindowGlassNumber", mAllWindowGlassNumber);
        
        // mHasNocturneOccupation
        obj.put("HasNocturneOccupation", mHasNocturneOccupation);
        
        // mUnitSize
        JSONObject fsizeJson = new JSONObject();
        mUnitSize.toJSon(fsizeJson, type);
        obj.put("_fractionSize_", fsizeJson);
        
        // mNotHeatedPlaceLst
        JSONArray nhSpacesArray = new JSONArray();
        for (NHPlace nhs: mNotHeatedPlaceLst) {
            JSONObject elmObj = new JSONObject();
            nhs.toJSon(elmObj, type);
            nhSpacesArray.add(elmObj);
        }
        // Empty lists are omitted entirely. With updateFromJSon's merge, an omitted list leaves
        // the receiver's list as it was.
        if (!nhSpacesArray.isEmpty())
            obj.put("_notHeatedPlaceLst_", nhSpacesArray);
        
        // mWindowLst
        JSONArray windowArray = new JSONArray();
        for (Window window: mWindowLst) {
            JSONObject elmObj = new JSONObject();
            window.toJSon(elmObj, type);
            windowArray.add(elmObj);
        }
        if (!windowArray.isEmpty())
            obj.put("_windowLst_", windowArray);
        
        // mSurroundingLst
        JSONArray surroundingArray = new JSONArray();
        for (Surrounding surrounding: mSurroundingLst) {
            JSONObject elmObj = new JSONObject();
            surrounding.toJSon(elmObj, type);
            surroundingArray.add(elmObj);
        }
        if (!surroundingArray.isEmpty())
            obj.put("_surroundingLst_", surroundingArray);
        
        // mInertia
        JSONObject inertiaJson = new JSONObject();
        mInertia.toJSon(inertiaJson, type);
        obj.put("_inertia_", inertiaJson);
        
        // m_tLBridgeLst
        JSONArray ltbArray = new JSONArray();
        for (LinearThermalBridge ltb: m_tLBridgeLst) {
            JSONObject elmObj = new JSONObject();
            ltb.toJSon(elmObj, type);
            ltbArray.add(elmObj);
        }
        if (!ltbArray.isEmpty())
            obj.put("_ltbridgeLst_", ltbArray);
        
        // mTechnicalSystemLst
        JSONArray tsysArray = new JSONArray();
        for (TechnicalSystem tsys: mTechnicalSystemLst) {
            JSONObject elmObj = new JSONObject();
            tsys.toJSon(elmObj, type);
            tsysArray.add(elmObj);
        }
        if (!tsysArray.isEmpty())
            obj.put("_technicSystemLst_", tsysArray);
        
        // mVentilation
        JSONObject ventilationJson = new JSONObject();
        mVentilation.toJSon(ventilationJson, type);
        obj.put("_ventilation_", ventilationJson);
        
        // m_recsData
        if (m_recsData != null) {
            JSONObject recsJson = new JSONObject();
            m_recsData.toJSon(recsJson, type);
            obj.put("_recsData_", recsJson);
        } else {
            // Absent recs data is written as an explicit null. updateFromJSon skips null, so a
            // receiver keeps any recs data it has.
            obj.put("_recsData_", null);
        }
              
        // Only TO_SAVE output carries these descriptive and location fields.
        if (type == JSonConvertTypeEn.TO_SAVE) {
            // mNumberFloorsBody
            obj.put("NumberFloorsBody", mNumberFloorsBody);
        
            // m_gasType
            obj.put("GasType", m_gasType);
            
            // mUnitUsage
            obj.put("FractionUsage", mUnitUsage);
            
            // mNumberBodies
            obj.put("NumberBodies", mNumberBodies);
            
            // mUnitUsageType
            obj.put("FractionUsageType", mUnitUsageType);
            
            // m_description
            obj.put("Description", m_description);
            
            // mSolutionsResume
            obj.put("SolutionsResume", mSolutionsResume);
            
            // mNotes
            obj.put("Notes", mNotes);
            
            // mConclusion
            obj.put("Conclusion", mConclusion);
            
            // mPrincipalOrientation
            obj.put("PrincipalOrientation", mPrincipalOrientation);
            
            // mHotWaterSystemNotes
            obj.put("HwsNotes", mHotWaterSystemNotes);
            
            // m_solarSystemNotes
            obj.put("SolarNotes", m_solarSystemNotes);
            
            // m_electricityProductionNotes
            obj.put("ElectricityNotes", m_electricityProductionNotes);
            
            // mAirConditioningNotes
            obj.put("AcNotes", mAirConditioningNotes);
            
            // mLatitude
            obj.put("Latitud", mLatitude);
            
            // mLongitude
            obj.put("Longitud", mLongitude);
            
            // mPoliceNumber
            obj.put("PoliceNumber", mPoliceNumber);

            // mDoorNumber
            obj.put("DoorNumber", mDoorNumber);
            
            // m_unitSituation
            obj.put("FractionSituation", m_unitSituation);
            
            // m_commercialDesignation
            obj.put("CommercialDesignation", m_commercialDesignation);
        }
    }
    
    /**
     * Applies each entry by key and ignores unknown keys. Casts expect the types toJSon stores
     * (Integer, Double, Boolean, String, enum constants), and another type raises
     * ClassCastException. List entries are merged by __ID__: known ids are updated, unknown ids
     * create new elements, and elements carrying __DEL__ are removed.
     */
    public void updateFromJSon(JSONObject aJson) {
        Iterator iter = aJson.entrySet().iterator();
        while (iter.hasNext()) {
    		Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                switch(key){
                    case "NumberBedRooms": // mNumberBedRooms
                        mNumberBedRooms = (Integer)entry.getValue();
                        break;
                    case "NumberRoomsHws": // mNumberRoomsHws
                        mNumberRoomsHws = (Integer)entry.getValue();
                        break;
                    case "FractionType": // mUnitType
                        // Assigns the type directly, bypassing setUnitType, so no recs data is
                        // created and no electricity conversion runs.
                        mUnitType = (UnitTypeEn)entry.getValue();
                        break;
                    case "NumberFloors": // mNumberFloors
                        mNumberFloors = (Integer)entry.getValue();
                        break;
                    case "HotWaterNecc": // mHotWaterNecc
                        mHotWaterNecc = (double)((Double)entry.getValue());
                        break;
                    case "IsHotWaterNeccByPeople": // mIsHotWaterNeccByPeople
                        mIsHotWaterNeccByPeople = (boolean)((Boolean)entry.getValue());
                        break;
                    case "NumberFloorsBody": // mNumberFloorsBody
                        mNumberFloorsBody = (Integer)entry.getValue();
                        break;
                    case "HidricCertification": // m_hydricCertification
                        m_hydricCertification = (boolean)(Boolean)entry.getValue();
                        break;
                    case "HasGasSupply": // m_hasGasSupply
                        m_hasGasSupply = (boolean)(Boolean)entry.getValue();
                        break;
                    case "GasType": // m_gasType
                        m_gasType = (NetworkGasTypeEn)entry.getValue();
                        break;
                    case "AreAllSpacesPrincipal": // m_areAllSpacesPrincipal
                        m_areAllSpacesPrincipal = (boolean)(Boolean)entry.getValue();
                        break;
                    case "HwInsulationRt025": // m_hotWaterInsulationRt025
                        m_hotWaterInsulationRt025 = (boolean)(Boolean)entry.getValue();
                        break;
                    case "IsAllWindowGlassNumberFixed": // mIsAllWindowGlassNumberFixed
                        mIsAllWindowGlassNumberFixed = (boolean)(Boolean)entry.getValue();
                        break;
                    case "AllWindowGlassNumber": // mAllWindowGlassNumber
                        mAllWindowGlassNumber = (Integer)entry.getValue();
                        break;
                    case "FractionUsage": // mUnitUsage
                        mUnitUsage = (String)entry.getValue();
                        break;
                    case "NumberBodies": // mNumberBodies
                        mNumberBodies = (Integer)entry.getValue();
                        break;
                    case "Description":  // m_description
                        m_description = (String)entry.getValue();
                        break;
                    case "SolutionsResume":// mSolutionsResume
                        mSolutionsResume = (String)entry.getValue();
                        break;
                    case "Notes":// mNotes
                        mNotes = (String)entry.getValue();
                        break;
                    case "Conclusion":// mConclusion
                        mConclusion = (String)entry.getValue();
                        break;
                    case "PrincipalOrientation": // mPrincipalOrientation
                        mPrincipalOrientation = (OrientationEn)entry.getValue();
                        break;
                    case "HwsNotes": // mHotWaterSystemNotes
                        mHotWaterSystemNotes = (String)entry.getValue();
                        break;
                    case "SolarNotes": // m_solarSystemNotes
                        m_solarSystemNotes = (String)entry.getValue();
                        break;
                    case "ElectricityNotes":// m_electricityProductionNotes
                        m_electricityProductionNotes = (String)entry.getValue();
                        break;
                    case "AcNotes": // mAirConditioningNotes
                        mAirConditioningNotes = (String)entry.getValue();
                        break;
                    case "Latitud":// mLatitude
                        mLatitude = (String)entry.getValue(); 
                        break;
                    case "Longitud":// mLongitude
                        mLongitude = (String)entry.getValue();
                        break;
                    case "PoliceNumber":// mPoliceNumber
                        mPoliceNumber = (String)entry.getValue();
                        break;
                    case "DoorNumber": // mDoorNumber
                        mDoorNumber = (String)entry.getValue();
                        break;
                    case "FractionSituation": // m_unitSituation
                        m_unitSituation = (UnitSituationEn)entry.getValue();
                        break;
                    case "CommercialDesignation": // m_commercialDesignation
                        m_commercialDesignation = (String)entry.getValue();
                        break;
                    case "HasNocturneOccupation": // mHasNocturneOccupation
                        mHasNocturneOccupation = (boolean)(Boolean)entry.getValue();
                        break;
                    case "FractionUsageType": // mUnitUsageType
                        mUnitUsageType = (UnitUsageTypeEn)entry.getValue();
                        break;
                    case "_fractionSize_":
                        mUnitSize.updateFromJSon((JSONObject)entry.getValue());
                        break;
                    case "_inertia_":
                        mInertia.updateFromJSon((JSONObject)entry.getValue());
                        break;
                    case "_ventilation_":
                        mVentilation.updateFromJSon((JSONObject)entry.getValue());
                        break;
                    case "_recsData_":
                        // A null entry leaves existing recs data untouched, and missing recs data
                        // is created before the update.
                        if (entry.getValue() == null)
                            break;
                        if (m_recsData == null) {
                           m_recsData = new UnitRecsData(this); 
                        }
                        m_recsData.updateFromJSon((JSONObject)entry.getValue());
                        break;
                    case "_notHeatedPlaceLst_": // mNotHeatedPlaceLst
                        {
                            Iterator iter_arr = ((JSONArray)entry.getValue()).iterator();
                            while (iter_arr.hasNext()) {
                                JSONObject elm_obj = (JSONObject)iter_arr.next();
                                // Every element must carry __ID__ as an Integer. A missing id
                                // fails when unboxed.
                                int elm_id = (Integer)elm_obj.get("__ID__");
                                boolean toDelete = false;
                                if (elm_obj.containsKey("__DEL__")) {
                                    toDelete = true;
                                }

                                NHPlace nhps = getNotHeatedPlaceById(elm_id);
                                if (!toDelete) {
                                    if (nhps == null) {
                                        nhps = new NHPlace();
                                        addNotHeatedPlace(nhps);
                                    }
                                    nhps.updateFromJSon(elm_obj);
                                } else {
                                    if (nhps != null)
                                        removeNotHeatedPlace(nhps);
                                }
                            }
                        }
                        break;
                    case "_windowLst_": // mWindowLst
                        {
                            Iterator iter_arr = ((JSONArray)entry.getValue()).iterator();
                            while (iter_arr.hasNext()) {
                                JSONObject elm_obj = (JSONObject)iter_arr.next();
                                int elm_id = (Integer)elm_obj.get("__ID__");
                                boolean toDelete = false;
                                if (elm_obj.containsKey("__DEL__")) {
                                    toDelete = true;
                                }

                                Window window = getWindowByCode(elm_id);
                                if (!toDelete) {
                                    if (window == null) {
                                        window = new Window(this);
                                        addWindow(window);
                                    }
                                    window.updateFromJSon(elm_obj);
                                } else {
                                    if (window != null)
                                        removeWindowById(window.getObjectNumberId());
                                }
                            }
                        }
                        break;
                    case "_surroundingLst_": // mSurroundingLst
                        {
                            Iterator iter_arr = ((JSONArray)entry.getValue()).iterator();
                            while (iter_arr.hasNext()) {
                                JSONObject elm_obj = (JSONObject)iter_arr.next();
                                int elm_id = (Integer)elm_obj.get("__ID__");
                                boolean toDelete = false;
                                if (elm_obj.containsKey("__DEL__")) {
                                    toDelete = true;
                                }

                                Surrounding surrounding = getSurroundingById(elm_id);
                                if (!toDelete) {
                                    if (surrounding == null) {
                                        surrounding = new Surrounding(this);
                                        addSurrounding(surrounding);
                                    }
                                    surrounding.updateFromJSon(elm_obj);
                                } else {
                                    if (surrounding != null) 
                                        removeSurroundingById(surrounding.getObjectNumberId());
                                }
                            }
                        }
                        break;
                    case "_ltbridgeLst_": // m_tLBridgeLst
                        {
                            Iterator iter_arr = ((JSONArray)entry.getValue()).iterator();
                            LinearThermalBridge ltb = null;
                            while (iter_arr.hasNext()) {
                                JSONObject elm_obj = (JSONObject)iter_arr.next();
                                int elm_id = (Integer)elm_obj.get("__ID__");
                                boolean toDelete = false;
                                if (elm_obj.containsKey("__DEL__")) {
                                    toDelete = true;
                                }

                                ltb = getTLBridgeById(elm_id);

                                if (!toDelete) {
                                    if (ltb == null) {
                                        ltb = new LinearThermalBridge();
                                        addTLBridge(ltb);
                                    }
                                    ltb.updateFromJSon(elm_obj, this);
                                } else {
                                    if (ltb != null)
                                        removeTLBridge(ltb);
                                }
                            }
                        }
                        break;
                    case "_technicSystemLst_": // mTechnicalSystemLst
                        {
                            Iterator iter_arr = ((JSONArray)entry.getValue()).iterator();
                            TechnicalSystem tsys = null;
                            while (iter_arr.hasNext()) {                            
                                JSONObject elm_obj = (JSONObject)iter_arr.next();
                                int elm_id = (Integer)elm_obj.get("__ID__");
                                boolean toDelete = false;
                                if (elm_obj.containsKey("__DEL__")) {
                                    toDelete = true;
                                }

                                tsys = getTechnicSystemById(elm_id);
                                
                                if (!toDelete) {
                                    if (tsys == null) {
                                        tsys = new TechnicalSystem(this);
                                        addTechnicalSystem(tsys);
                                    }
                                    tsys.updateFromJSon(elm_obj, this);
                                } else {
                                    if (tsys != null)
                                        removeTechnicalSystem(tsys);
                                }
                            }
                        }
                        break;
                }
                
        }
    }
    
    /**
     * Copies this unit into the importer interface: police number goes to m_door and door number
     * to m_floor. Each list in the interface is cleared and rebuilt from the current elements.
     * Lighting components of all spaces are flattened into one list.
     */
    public void toInterface(UnitImporterInterface aInter) {
        aInter.m_door = mPoliceNumber;
        aInter.m_floor = mDoorNumber;
        aInter.m_bedRoomCount = mNumberBedRooms;
        aInter.m_inertia = getInertia().getInertia();
        aInter.m_hasNetworkGas = m_hasGasSupply;
        aInter.m_gasType = m_gasType;
        aInter.m_latitud = mLatitude;
        aInter.m_longitud = mLongitude;
        aInter.m_unitType = mUnitType;
        
        // Spaces
        aInter.m_roomLst.clear();
        
        for (AreaElement elm: mUnitSize.getAreaElements()) {
            RoomImporterInterface rinter = new RoomImporterInterface();
            elm.toInterface(rinter);
            aInter.m_roomLst.add(rinter);
        }
        
        // Not heated spaces
        aInter.m_nhspaceLst.clear();
        
        for (NHPlace elm: mNotHeatedPlaceLst) {
            NHSpaceImporterInterface ninter = new NHSpaceImporterInterface();
            elm.toInterface(ninter);
            aInter.m_nhspaceLst.add(ninter);
        }
                
        // Windows
        aInter.m_windowLst.clear();
        
        for (Window window: mWindowLst) {
            WindowImporterInterface winter = new WindowImporterInterface();
            window.toInterface(winter);
            aInter.m_windowLst.add(winter);
        }
        
        // Surroundings
        aInter.m_surroundingLst.clear();
        
        for (Surrounding surr: mSurroundingLst) {
            SurroundingImporterInterface sinter = new SurroundingImporterInterface();
            surr.toInterface(sinter);
            aInter.m_surroundingLst.add(sinter);
        }
        
        // Linear thermal bridges
        aInter.m_ltbLst.clear();
        
        for (LinearThermalBridge ltb: m_tLBridgeLst) {
            LTBridgeImporterInterface ltbinter = new LTBridgeImporterInterface();
            ltb.toInterface(ltbinter);
            aInter.m_ltbLst.add(ltbinter);
        }
        
        // Illumination
        aInter.m_iluminationLst.clear();
        
        for (AreaElement elm: mUnitSize.getAreaElements()) {
            for (IluminationComponent ic: elm.getIluminationElements()) {
                IluminationImportInterface iiint = new IluminationImportInterface();
                ic.toInterface(iiint);
                aInter.m_iluminationLst.add(iiint);
            }
        }
        
        aInter.m_ventilation = new VentilationImportInterface();
        mVentilation.toImportInterface(aInter.m_ventilation);
    }
    
    /**
     * Syncs the unit to the interface by name. Each interface element updates the same-named
     * element or creates one, and elements absent from the interface are then removed. This runs
     * for rooms, not-heated places, windows, surroundings and thermal bridges. Lighting is rebuilt
     * from scratch and ventilation is handed to the ventilation object.
     */
    public void fromInterface(UnitImporterInterface aInter) {
        mPoliceNumber = aInter.m_door;
        mDoorNumber = aInter.m_floor;
        
        // A negative bedroom count leaves the current count unchanged.
        if (aInter.m_bedRoomCount >= 0) {
            mNumberBedRooms = aInter.m_bedRoomCount;
        }
        
        // Only a value different from the current inertia is stored, and it is then marked
        // user-defined and hardcoded. An unchanged value keeps the computed inertia.
        if (aInter.m_inertia != getInertia().getInertia()) { // User modified
            getInertia().m_userDefined = true;
            getInertia().setHarcoded(true);
            getInertia().setHardInertia(aInter.m_inertia);
        }
        
        m_hasGasSupply = aInter.m_hasNetworkGas;
        m_gasType = aInter.m_gasType;
        
        mLatitude = aInter.m_latitud;
        mLongitude = aInter.m_longitud;
        // Goes through setUnitType, so a real type change creates recs data when needed and
        // converts electricity production.
        setUnitType(aInter.m_unitType);
        
        // Spaces
        for (RoomImporterInterface rinter: aInter.m_roomLst) {
            AreaElement elm = mUnitSize.getAreaElement(rinter.m_name);
            if (elm == null) {
                elm = new AreaElement();
                elm.mUnit = this;
                mUnitSize.addAreaElement(elm);
            }
            
            elm.fromInterface(rinter);
        }
        
        // Remove inexisting elements
        List<AreaElement> toRemoveLst = new ArrayList<>();
        for (AreaElement elm: mUnitSize.getAreaElements()) {
            boolean exists = false;
            for (RoomImporterInterface interElm: aInter.m_roomLst) {
                if (interElm.m_name.equals(elm.getName())) {
                    exists = true;
                    break;
                }
            }
            
            if (!exists)
                toRemoveLst.add(elm);
        }
        for (AreaElement elm: toRemoveLst) {
            mUnitSize.removeAreaElement(elm);
        }
        
        // Not heated spaces
        for (NHSpaceImporterInterface ninter: aInter.m_nhspaceLst) {
            NHPlace space = getNotHeatedPlaceByName(ninter.m_name);
            if (space == null) {
                space = new NHPlace();
                addNotHeatedPlace(space);
            }
            
            space.fromInterface(ninter);
        }
        
        // Remove inexisting elements
        List<NHPlace> toRemoveNhspaceLst = new ArrayList<>();
        for (NHPlace elm: getNotHeatedPlaceLst()) {
            boolean exists = false;
            for (NHSpaceImporterInterface interElm: aInter.m_nhspaceLst) {
                if (interElm.m_name.equals(elm.getName())) {
                    exists = true;
                    break;
                }
            }
            
            if (!exists)
                toRemoveNhspaceLst.add(elm);
        }
        
        for (NHPlace elm: toRemoveNhspaceLst) {
            removeNotHeatedPlace(elm);
        }
        
        // Windows
        for (WindowImporterInterface winter: aInter.m_windowLst) {
            Window window = getWindowByName(winter.m_name);
            if (window == null) {
                window = new Window(this);
                addWindow(window);
            }
            window.fromInterface(winter);
        }
        
        // Remove inexisting elements
        List<Window> toRemoveWindowLst = new ArrayList<>();
        for (Window elm: getWindows()) {
            boolean exists = false;
            for (WindowImporterInterface interElm: aInter.m_windowLst) {
                if (interElm.m_name.equals(elm.getName())) {
                    exists = true;
                    break;
                }
            }
            
            if (!exists)
                toRemoveWindowLst.add(elm);
        }
        
        // Removal goes by name and takes the first window with that name.
        for (Window elm: toRemoveWindowLst)
            removeWindowByName(elm.getName());
        
        // Surroundings
        for (SurroundingImporterInterface sinter: aInter.m_surroundingLst) {
            Surrounding surr = getSurroundingByName(sinter.m_name);
            if (surr == null) {
                surr = new Surrounding(this);
                addSurrounding(surr);
            }
            surr.fromInterface(sinter);
        }
        
        // Remove inexisting elements
        List<Surrounding> toRemoveSurroundingLst = new ArrayList<>();
        for (Surrounding elm: getSurroundingLst()) {
            boolean exists = false;
            for (SurroundingImporterInterface interElm: aInter.m_surroundingLst) {
                if (interElm.m_name.equals(elm.getName())) {
                    exists = true;
                    break;
                }
            }
            
            if (!exists)
                toRemoveSurroundingLst.add(elm);
        }
        
        for (Surrounding elm: toRemoveSurroundingLst)
            removeSurroundingByName(elm.getName());
        
        // Linear thermal bridges
        for (LTBridgeImporterInterface linter: aInter.m_ltbLst) {
            LinearThermalBridge ltb = getTLBridgeByName(linter.m_name);
            if(ltb == null) {
                ltb = new LinearThermalBridge();
                addTLBridge(ltb);
            }
            
            ltb.fromInterface(linter, this);
        }
        
        // Remove inexisting elements
        List<LinearThermalBridge> toRemoveThermalBridgesLst = new ArrayList<>();
        for (LinearThermalBridge elm: getTLBridgeLst()) {
            boolean exists = false;
            for (LTBridgeImporterInterface interElm: aInter.m_ltbLst) {
                if (interElm.m_name.equals(elm.getName())) {
                    exists = true;
                    break;
                }
            }
            
            if (!exists) 
                toRemoveThermalBridgesLst.add(elm);
        }
        
        for (LinearThermalBridge elm: toRemoveThermalBridgesLst) {
            removeTLBridge(elm);
        }
        
        // Lighting
        for (AreaElement elm: mUnitSize.getAreaElements()) {
            elm.clearIluminationElements();
        }
        
        // The first pass resolves each component's room by name. In the second pass, components
        // whose room is not found are dropped.
        for (IluminationImportInterface iint: aInter.m_iluminationLst) {
            iint.m_associatedRoom = mUnitSize.getAreaElement(iint.m_associatedRoomName);
        }
        
        for (IluminationImportInterface iint: aInter.m_iluminationLst) {
            IluminationComponent ic = new IluminationComponent();
            ic.fromInterface(iint);
            
            if (iint.m_associatedRoom != null) 
                iint.m_associatedRoom.addIluminationElement(ic);
        }
        
        mVentilation.fromImportInterface(aInter.m_ventilation);
    }
    
    /**
     * Energy from fresh and recovered water volumes times their temperature values, scaled by 4187
     * and the open days, then divided by 3,600,000. Example: volume 1000 at 12, no recovery, 120
     * days gives 12000 × 4187 × 120 / 3,600,000 = 1674.8. Without pool heating it is 0.
     */
    public double getPoolHotWaterEnergy() {
        double res = 0.0;
        if (mHasPoolHeating) {
            double new_vol= mPoolWaterConsumption;
            double new_dt = mPoolWaterTemp;

            double rec_vol = mPoolWaterRec;
            double rec_dt = mPoolWaterRecTemp;

            double ndays = getPoolNumberDaysOpen(); 

            res = (new_vol * new_dt + rec_vol * rec_dt) * 4187 * ndays / 3600000.0;
        }
        return res;
    }
    
    /**
     * The solar share is capped at the total, so the remainder is never negative.
     */
    public double getPoolHotWaterEnergyExtraSolar() {
        double total = getPoolHotWaterEnergy();
        double solar = getPoolHotWaterEnergySolar();
        return total - solar;
    }
    
    /**
     * Sums the pool share of every solar function that serves the pool, capped at the total pool
     * energy.
     */
    public double getPoolHotWaterEnergySolar() {
        double total = getPoolHotWaterEnergy();
        double solar = 0.0;
        for (TechnicalSystem system: mTechnicalSystemLst) {
            for (TechnicalSystemInt stsys: system.getSystemLst()) {
                if (stsys.getSystemType() == TechnicalSystemTypeEn.eSOLAR) {
                    SolarTSystem ssystem = (SolarTSystem)stsys;
                    if (ssystem.isMakesPool()) {
                        solar += ssystem.getPoolEsolar();
                    }
                }
            }
        }
        if (solar > total)
            solar = total;
        return solar;
    }
    
    /**
     * Sums exported energy over every electricity-production function of every system.
     */
    public double getExportElectricityTotal() {
        double total = 0.0;
        
        for (TechnicalSystem tsys: mTechnicalSystemLst) {
            for (TechnicalSystemInt sys: tsys.getSystemLst()) {
                if (sys.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY) {
                    ElectricProductionTSystem epsys = (ElectricProductionTSystem)sys;
                    total += epsys.getExportEren();
                }
            }
        }
        return total;
    }
    
    /**
     * Removes only the first automatic global-results measure, then stops iterating.
     */
    public void clearAutomaticGlobalResultsMeasure(){
        for(ImprovementMeasure measure : mImprovementMeasureLst){
            if(measure.isAutomaticGlobalResultsMeasure()){
                mImprovementMeasureLst.remove(measure);
                break;
            }
        }
    }
    
    /**
     * Moves electricity production between the split used by EHSC and the single S value used
     * otherwise. To EHSC, S is divided equally among hot water, heating and cooling, while S and T
     * become 0 and ventilation is left as is. Example: S 90 gives 30 each. Otherwise, hot water
     * 10, heating 20, cooling 30 and ventilation 5 give S 65, and those four become 0.
     */
    private void convertUnitType() { 
        for (TechnicalSystem system: mTechnicalSystemLst) {
            for (TechnicalSystemInt function: system.mSystemLst) {
                if (function.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY) { 
                    ElectricProductionTSystem eps = (ElectricProductionTSystem)function;
                    if (mUnitType == UnitTypeEn.EHSC) {
                        eps.mHwsEren = eps.mTypeSEren / 3;
                        eps.mHeatingEren = eps.mTypeSEren / 3;
                        eps.mCoolingEren = eps.mTypeSEren / 3;
                        eps.mTypeSEren = 0.0;
                        eps.mTypeTEren = 0.0;
                    } else {
                        eps.mTypeSEren = eps.mHwsEren + eps.mHeatingEren + eps.mCoolingEren + eps.mVentilationEren;
                        eps.mHwsEren = 0.0;
                        eps.mHeatingEren = 0.0;
                        eps.mCoolingEren = 0.0;
                        eps.mVentilationEren = 0.0;
                    }
                }
            }
        } 
    }
    
    /**
     * True only when a project is set, this unit's window flag is on and the project flag applies
     * it to all units.
     */
    public boolean windowSummerShadingEqualsWinterAlways() {
        if (mProject != null && mWindowShadingSummerEqualWinter && mProject.mSummerShadingEqualWinterAffectsAll)
            return true;
        return false;
    }
}
