/*
 * Holds a unit's floor count, floor height, height mode and list of spaces (area elements), and
 * turns them into areas, volumes, ceilings, heights, lighting loads, yearly lighting consumption,
 * occupancy and dominant activity. Spaces flagged as principal form the type A set and the rest
 * form type B. Usage profiles come from mUnit.getRecsData(), so most calculations need setUnit to
 * have run first. Hourly type A lighting figures can be served from three cached 8760-slot arrays
 * when Config.USE_FAST_ILUM_ARRAYS is on. The cache is rebuilt only while the need-update flag is
 * set, and within this class only setNeedCalculationUpdate sets it again.
 */
package net.dalranor.mproj.project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalranor.mcore.Config;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.recs.den.PolutionTypeEn;
import net.dalranor.utils.DMath;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/*********************************************
 *Define the size and number of floor of unit **/
@SuppressWarnings("unchecked")
public class UnitSize implements Cloneable {

    //UnitSize parameters
    public int mFloorNumber = 0;
    /**
     * Metres per floor; multiplied by floor counts in the height methods whenever
     * mIsHeightByFloorNumber is true, and also by getHeightFromGround in the defined-height mode.
     */
    public double mMeanFloorHeight = 3.0;
    /**
     * Every aggregate below iterates this list; isPrincipalSpace on each element decides whether
     * it counts as type A or type B.
     */
    public List<AreaElement> mAreaElements = new ArrayList<>();
    public Unit mUnit = null;
    /**
     * When true, heights come from floor counts times mMeanFloorHeight; when false, the two
     * defined heights below are used instead.
     */
    public boolean mIsHeightByFloorNumber = true;
    /**
     * Read only when mIsHeightByFloorNumber is false: returned as the unit height and used as the
     * top from which the unit's floors are subtracted in getHeightFromGround.
     */
    public double mDefinedUnitHeight = 0;
    public double mDefinedBuildingHeight = 0;
    /**
     * The two description strings are written to JSON only for JSonConvertTypeEn.TO_SAVE.
     */
    public String mInternalIlluminationDescription = "";
    public String mExternalIlluminationDescription = "";

    //Cached hourly illumination values
    private boolean mIlluminationAbsorbedPowerNeedUpdate = true;
    /**
     * One slot per hour of a 365-day year, indexed day * 24 + hour, with day filled from 0 to 364
     * by illuminationAbsorbedPowerUpdate; this one holds the type A absorbed lighting power.
     */
    private double[] mTypeAHourAbsorbedPower = new double[8760];
    /**
     * Actual type A lighting heat load per hour, after heat load reduction and including the
     * unit-wide spot lighting term.
     */
    private double[] mTypeATotalIlluminationWattsForDayHour = new double[8760];
    /**
     * Reference type A lighting load per hour, from reference heat density times space area.
     */
    private double[] mTypeATotalRefIlluminationWattsForDayHour = new double[8760];

    @Override
    public UnitSize clone() throws CloneNotSupportedException {
        // The superclass clone copies fields shallowly, so the unit reference is shared. The
        // cached arrays are copied and the element list is rebuilt from element clones.
        UnitSize newf = (UnitSize) super.clone();
        // The need-update flag is copied as is by super.clone, so copying the arrays lets a clone
        // with a fresh cache answer fast lookups without recomputing.
        newf.mTypeAHourAbsorbedPower = mTypeAHourAbsorbedPower.clone();
        newf.mTypeATotalIlluminationWattsForDayHour = mTypeATotalIlluminationWattsForDayHour.clone();
        newf.mTypeATotalRefIlluminationWattsForDayHour = mTypeATotalRefIlluminationWattsForDayHour.clone();

        List<AreaElement> nareaElements = new ArrayList<>();
        for (AreaElement belm : mAreaElements) {
            nareaElements.add(belm.clone());
        }
        // setAreaElements only swaps the list reference; unlike setUnit it does not reassign mUnit
        // on the elements.
        newf.setAreaElements(nareaElements);

        return newf;
    }

    /**
     * Pushes the unit to every element currently in the list; elements added later get it in
     * addAreaElement, but a list installed through setAreaElements does not.
     */
    public void setUnit(Unit aUnit) {
        mUnit = aUnit;
        for (AreaElement elm : mAreaElements) {
            elm.mUnit = aUnit;
        }
    }

    /**
     * Marks the hourly cache stale; the next fast-path lookup rebuilds all three arrays at once.
     * Callers must invoke this after changing spaces, profiles or lighting data.
     */
    public void setNeedCalculationUpdate() {
        mIlluminationAbsorbedPowerNeedUpdate = true;
    }

    public boolean getNeedCalculationUpdate() {
        return mIlluminationAbsorbedPowerNeedUpdate;
    }

    /**
     * mUnit and the cached arrays are not serialized. Each element writes itself into its own
     * object, and the _areaElements_ key is left out entirely when the list is empty.
     */
    public void toJSon(JSONObject _json, JSonConvertTypeEn atype) {
        _json.put("__TYPE__", JSonObjectTypeEn.UNIT_SIZE);
        _json.put("FloorNumber", mFloorNumber);
        _json.put("MeanFloorHeight", mMeanFloorHeight);
        _json.put("IsHeightByFloorNumber", mIsHeightByFloorNumber);
        _json.put("DefinedUnitHeight", mDefinedUnitHeight);
        _json.put("DefinedBuildingHeight", mDefinedBuildingHeight);
        JSONArray areaElmsArray = new JSONArray();
        for (AreaElement aelm : mAreaElements) {
            JSONObject elmObj = new JSONObject();
            aelm.toJSon(elmObj, atype);
            areaElmsArray.add(elmObj);
        }
        if (!areaElmsArray.isEmpty()) {
            _json.put("_areaElements_", areaElmsArray);
        }

        if (atype == JSonConvertTypeEn.TO_SAVE) {
            _json.put("InternalIluminationDescription", mInternalIlluminationDescription);
            _json.put("ExternalIluminationDescription", mExternalIlluminationDescription);
        }
    }

    /**
     * Applies only the keys present and ignores unknown ones, so a partial object acts as a patch.
     * The casts require Integer, Double, Boolean and String values exactly, as toJSon puts them;
     * another boxed type such as Long throws ClassCastException.
     */
    public void updateFromJSon(JSONObject _json) {
        Iterator iter = _json.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            switch (key) {
                case "FloorNumber":
                    mFloorNumber = (int) entry.getValue();
                    break;
                case "MeanFloorHeight":
                    mMeanFloorHeight = (double) entry.getValue();
                    break;
                case "InternalIluminationDescription":
                    mInternalIlluminationDescription = (String) entry.getValue();
                    break;
                case "ExternalIluminationDescription":
                    mExternalIlluminationDescription = (String) entry.getValue();
                    break;
                case "IsHeightByFloorNumber":
                    mIsHeightByFloorNumber = (boolean) entry.getValue();
                    break;
                case "DefinedUnitHeight":
                    mDefinedUnitHeight = (double) entry.getValue();
                    break;
                case "DefinedBuildingHeight":
                    mDefinedBuildingHeight = (double) entry.getValue();
                    break;
                // Each array entry is matched to an existing element by __ID__ against
                // m_objectNumberId. The mere presence of __DEL__ removes the match, or does
                // nothing if there is none. Otherwise the match is updated, or a new element is
                // created and added first when no match exists. Elements absent from the array
                // stay unchanged; for example {__ID__: 5} with no element 5 appends one new
                // element and fills it from that object.
                case "_areaElements_":
                    Iterator iter_arr = ((JSONArray) entry.getValue()).iterator();
                    while (iter_arr.hasNext()) {
                        JSONObject elm_obj = (JSONObject) iter_arr.next();
                        int elm_id = (int) elm_obj.get("__ID__");
                        boolean toDelete = false;
                        if (elm_obj.containsKey("__DEL__")) {
                            toDelete = true;
                        }

                        AreaElement aelm = getAreaElement(elm_id);

                        if (!toDelete) {
                            if (aelm == null) {
                                aelm = new AreaElement();
                                // Adding before updateFromJSon gives the new element this unit's
                                // mUnit while it reads its data.
                                addAreaElement(aelm);
                            }
                            aelm.updateFromJSon(elm_obj);
                        } else {
                            if (aelm != null) {
                                // Goes through removeAreaElement so that ProjectData is notified
                                // before the element leaves the list.
                                removeAreaElement(aelm);
                            }
                        }
                    }
                    break;
            }
        }
    }

    public String internalIlluminationDescription() {
        return mInternalIlluminationDescription;
    }

    public void setInternalIlluminationDescription(String _value) {
        mInternalIlluminationDescription = _value;
    }

    public String externalIlluminationDescription() {
        return mExternalIlluminationDescription;
    }

    public void setExternalIlluminationDescription(String _value) {
        mExternalIlluminationDescription = _value;
    }

    public Unit getUnit() {
        return mUnit;
    }

    public void clearAreaElements() {
        mAreaElements.clear();
    }

    public int getFloorNumber() {
        return mFloorNumber;
    }

    public void setFloorNumber(int _floorNumber) {
        mFloorNumber = _floorNumber;
    }

    public boolean isHeightByFloorNumber() {
        return mIsHeightByFloorNumber;
    }

    public void setHeightByFloorNumber(boolean _isHeightByFloorNumber) {
        mIsHeightByFloorNumber = _isHeightByFloorNumber;
    }

    public double getMeanFloorHeight() {
        return mMeanFloorHeight;
    }

    public void setMeanFloorHeight(double _meanFloorHeight) {
        mMeanFloorHeight = _meanFloorHeight;
    }

    public List<AreaElement> getAreaElements() {
        return mAreaElements;
    }

    /**
     * Linear search by object id; returns the first match, or null if none.
     */
    AreaElement getAreaElement(int _objectIdNumber) {
        for (AreaElement elm : mAreaElements) {
            if (elm.m_objectNumberId == _objectIdNumber) {
                return elm;
            }
        }
        return null;
    }

    /**
     * Linear search by name using equals on each element's getName; the first match wins, and null
     * is returned when nothing matches.
     */
    public AreaElement getAreaElement(String _name) {
        for (AreaElement elm : mAreaElements) {
            if (elm.getName().equals(_name)) {
                return elm;
            }
        }
        return null;
    }

    public void setAreaElements(List<AreaElement> _areaElements) {
        mAreaElements = _areaElements;
    }

    public void addAreaElement(AreaElement _aElement) {
        _aElement.mUnit = mUnit;
        mAreaElements.add(_aElement);
    }

    /**
     * ProjectData.prepareToRemoveSpace runs first, while the element is still in the list, with
     * its name and this unit.
     */
    public void removeAreaElement(AreaElement _aElement) {
        ProjectData.prepareToRemoveSpace(_aElement.getName(), mUnit);
        mAreaElements.remove(_aElement);
    }

    /**
     * A zero total is replaced by 1 so that getCeiling never divides by zero; an empty list
     * therefore reports an area of 1. _isResult is passed through to DMath.roundResult.
     */
    double getArea(boolean _isResult) {
        double area = 0;
        for (AreaElement element : mAreaElements) {
            area += element.getArea();
        }
        if (area == 0) {
            area = 1;
        }
        return DMath.roundResult(area, _isResult);
    }

    /**
     * Same zero-to-one replacement as getArea, restricted to principal spaces, which keeps
     * getTypeACeiling from dividing by zero.
     */
    public double getTypeAArea(boolean _isResult) {
        double area = 0;
        for (AreaElement element : mAreaElements) {
            if (element.isPrincipalSpace())
                area += element.getArea();
        }
        if (area == 0) {
            area = 1;
        }
        return DMath.roundResult(area, _isResult);
    }

    /**
     * Unlike the type A sum, this one may return 0, which is why getTypeBCeiling checks for it.
     */
    public double getTypeBArea(boolean _isResult) {
        double area = 0;
        for (AreaElement element : mAreaElements) {
            if (!element.isPrincipalSpace())
                area += element.getArea();
        }
        return DMath.roundResult(area, _isResult);
    }

    /**
     * Mean ceiling height as total volume over total area, both taken unrounded. For example,
     * spaces of 20 m² at 2.5 m and 30 m² at 3 m give 140 / 50 = 2.8; an empty list gives 1 / 1 =
     * 1.
     */
    public double getCeiling(boolean _isResult) {

        double area = getArea(false);
        double volume = getVolume(false);
        return DMath.roundResult(volume / area, _isResult);
    }

    /**
     * Volume over area for principal spaces only; both operands are floored to 1, so no principal
     * spaces yields 1.
     */
    public double getTypeACeiling(boolean _isResult) {
        double area = getTypeAArea(false);
        double volume = getTypeAVolume(false);
        return DMath.roundResult(volume / area, _isResult);
    }

    /**
     * Returns 0 for no type B area instead of dividing.
     */
    double getTypeBCeiling(boolean _isResult) {
        double area = getTypeBArea(false);
        double volume = getTypeBVolume(false);
        if (area == 0) {
            return 0;
        } else {
            return DMath.roundResult(volume / area, _isResult);
        }

    }

    /**
     * Sums area times ceiling for each element, with the same zero-to-one replacement as getArea.
     */
    double getVolume(boolean _isResult) {
        double volume = 0;
        for (AreaElement element : mAreaElements) {
            volume += element.getArea() * element.getCeiling();
        }
        if (volume == 0) {
            volume = 1;
        }
        return DMath.roundResult(volume, _isResult);
    }

    public double getTypeAVolume(boolean _isResult) {
        double volume = 0;
        for (AreaElement element : mAreaElements) {
            if (element.isPrincipalSpace())
                volume += element.getArea() * element.getCeiling();
        }
        if (volume == 0) {
            volume = 1;
        }
        return DMath.roundResult(volume, _isResult);
    }

    /**
     * Obtained by difference rather than by summing the non-principal spaces, so it inherits the
     * zero-to-one replacement from both getVolume and getTypeAVolume.
     */
    private double getTypeBVolume(boolean _isResult) {
        double volume = getVolume(false) - getTypeAVolume(false);
        return DMath.roundResult(volume, _isResult);
    }

    /**
     * By floor number, this is the floor index times the floor height, e.g. floor 4 at 3.0 m is
     * 12.0 m. Otherwise the unit's floors are subtracted from the defined unit height, e.g. 20 m
     * minus 3 floors of 3.0 m is 11 m. Both cases rely on the field values only; the second one
     * also needs mUnit.
     */
    public double getHeightFromGround() {
        if (mIsHeightByFloorNumber) {
            return mMeanFloorHeight * mFloorNumber;
        } else {
            double unitHeightSize = mMeanFloorHeight * mUnit.mNumberFloors;
            return mDefinedUnitHeight - unitHeightSize;
        }
    }

    /**
     * By floor number, the unit's body floor count from mUnit times the mean floor height;
     * otherwise the stored defined building height.
     */
    public double getBuildingHeight() {
        if (mIsHeightByFloorNumber) {
            return mUnit.getNumberFloorsBody() * getMeanFloorHeight();
        } else {
            return mDefinedBuildingHeight;
        }
    }

    /**
     * By floor number, the height from ground plus the unit's own floors, e.g. 12 m + 3 × 3.0 m =
     * 21 m; otherwise the defined unit height.
     */
    public double getUnitHeight() {
        if (mIsHeightByFloorNumber) {
            return getHeightFromGround() + getMeanFloorHeight() * mUnit.getNumberFloors();
        } else {
            return mDefinedUnitHeight;
        }
    }

    // *** ILUMINATION FUNCTIONS ****
    private double getIlluminationUsageForDayHour(AreaElement _aelm, int _jday, int _hour) {

        // Returns the hour's usage as a percentage. For detailed lighting it adds each component's
        // power times its profile usage and divides by the element's full absorbed power:
        // components of 100 W at 50% and 200 W at 100% against 300 W give 250 / 300 = 83.3%. A
        // zero full power or a missing profile contributes 0.
        double res = 0;
        if (_aelm.detailedIlumination()) {
            double max_ilum = _aelm.getAbsorbedPower(true);
            double current_ilum = 0;
            for (IluminationComponent ielm : _aelm.getIluminationElements()) {
                UsageProfile profile = mUnit.getRecsData().getProfile(ielm.profile);
                if (profile != null) {
                    double husage = RECSAuxCalc.getHourUsage(_jday, _hour, profile);
                    current_ilum += ielm.getTotalPower() * husage / 100.0;
                }
            }
            if (max_ilum > 0) {
                res = current_ilum / max_ilum * 100.0;
            }
        } else {
            UsageProfile profile = mUnit.getRecsData().getProfile(_aelm.getIlumProfile());
            if (profile != null) {
                res = RECSAuxCalc.getHourUsage(_jday, _hour, profile);
            }
        }
        return res;

    }

    public double getTypeATotalAbsorbedPowerForDayHour(int _jday, int _hour) {
        // The fast path reads the cache and rebuilds it only when it is stale. The slow path
        // recomputes the value from the profiles on every call.
        if (Config.USE_FAST_ILUM_ARRAYS) {
            if (mIlluminationAbsorbedPowerNeedUpdate) {
                illuminationAbsorbedPowerUpdate();
            }
            return mTypeAHourAbsorbedPower[_jday * 24 + _hour];
        } else {
            double vt = 0;
            for (AreaElement aelm : mAreaElements) {
                if (aelm.isPrincipalSpace()) {
                    // Non-principal spaces are skipped before the usage lookup, so type B lighting
                    // never reaches this hourly figure.
                    double husage = getIlluminationUsageForDayHour(aelm, _jday, _hour);
                    //Only the area lighting is in Type A calculation area...
                    //The spot illumination is summ when getTypeATotalIlluminationWattsForDayHour is called
                    vt += aelm.getAbsorbedPower(true) * husage / 100.0;
                }
            }
            return vt;
        }
    }

    public double getTypeATotalIlluminationWattsForDayHour(int _jday, int _hour, boolean _isRef) {
        if (Config.USE_FAST_ILUM_ARRAYS) {
            if (mIlluminationAbsorbedPowerNeedUpdate) {
                illuminationAbsorbedPowerUpdate();
            }
            if (_isRef) {
                // Reference and actual loads share one rebuild, which fills both arrays in the
                // same pass.
                return mTypeATotalRefIlluminationWattsForDayHour[_jday * 24 + _hour];
            } else {
                return mTypeATotalIlluminationWattsForDayHour[_jday * 24 + _hour];
            }
        } else {
            double vt = 0;
            for (AreaElement aelm : mAreaElements) {
                // Usage is computed for every element, but only principal spaces add to the total.
                double husage = getIlluminationUsageForDayHour(aelm, _jday, _hour);
                double absPower = aelm.getAbsorbedPower(true);
                if (aelm.isPrincipalSpace()) {
                    if (_isRef) {
                        // The reference load ignores the installed power and uses reference heat
                        // density times area, scaled by the same hourly usage; no heat load
                        // reduction applies.
                        double heatDens = RECSAuxCalc.getRefLigthningHeatDensity(aelm);
                        absPower = heatDens * aelm.getArea() * husage / 100.0;
                        vt += absPower;
                    } else {
                        double heatLoadRed = 1;
                        if (Config.CONSIDER_HEAT_LOAD_REDUCTION) {
                            heatLoadRed = aelm.getHeatLoadReduction();
                        }
                        vt += absPower * heatLoadRed * husage / 100.0;
                    }
                }
            }

            // The unit-wide spot lighting is added only to the actual load, once per call and not
            // per space, reduced by its own factor when Config.CONSIDER_HEAT_LOAD_REDUCTION is on.
            if (!_isRef) {

                String tzspot_profile = mUnit.getRecsData().mSpotTZLightingProfileName;
                UsageProfile profile = mUnit.getRecsData().getProfile(tzspot_profile);
                if (profile != null) {
                    double husage = RECSAuxCalc.getHourUsage(_jday, _hour, profile);
                    double heatLoadRed = 1;
                    if (Config.CONSIDER_HEAT_LOAD_REDUCTION) {
                        heatLoadRed = mUnit.getRecsData().mSpotTZLightingHeatRed;
                    }
                    vt += mUnit.getRecsData().mSpotTZLighting * heatLoadRed * husage / 100.0;
                }
            }

            return vt;
        }
    }

    /**
     * Yearly lighting consumption summed over non-principal (type B) spaces; each space is
     * computed by getTotalYearIlluminationConsumptionForSpace.
     */
    public double getTypeBTotalYearIlluminationConsumption(boolean _isRef) {

        double vt = 0;
        for (AreaElement aelm : mAreaElements) {
            if (!aelm.isPrincipalSpace()) {
                vt += getTotalYearIlluminationConsumptionForSpace(_isRef, aelm);
            }
        }
        return vt;
    }

    /**
     * Yearly lighting consumption of one space, as power times hours. The reference case always
     * uses reference heat density times area as the power; the actual case uses component or
     * element power. Detailed lighting qualifies for per-component treatment only if no component
     * has zero power. Otherwise the first component's profile alone sets the hours, and an empty
     * component list adds nothing.
     */
    public double getTotalYearIlluminationConsumptionForSpace(boolean _isRef, AreaElement aelm) {
        double vt = 0;
        if (_isRef) {
            double absPower = RECSAuxCalc.getRefLigthningHeatDensity(aelm) * aelm.getArea();
            if (aelm.detailedIlumination()) {
                double curr_total = 0;
                // A single zero-power component is enough to switch the whole space to the
                // first-component fallback.
                boolean detailedIluminationWithConsumption = true;
                for (IluminationComponent ielm : aelm.getIluminationElements()) {
                    if (ielm.getTotalPower() == 0) { //ignore if some component don't have consumption
                        detailedIluminationWithConsumption = false;
                        break;
                    }
                }

                if (detailedIluminationWithConsumption) {
                        // Sums 365 days × 24 hours of reference power times the space's hourly
                        // usage; e.g. 100 W at a constant 50% gives 100 × 0.5 × 8760 = 438000.
                        for (int jday = 1; jday < 366; jday++) {
                            for (int hour = 0; hour < 24; hour++) {
                                double cusage = getIlluminationUsageForDayHour(aelm, jday, hour);
                                curr_total += absPower * cusage / 100.0;
                            }
                        }

                    vt += curr_total;
                } else
                    for (IluminationComponent ielm : aelm.getIluminationElements()) {
                        UsageProfile profile = mUnit.getRecsData().getProfile(ielm.profile); //use the first component's profile
                        if (profile != null) {
                            double phours = mUnit.getRecsData().getProfileHours(profile, false);
                            vt += absPower * phours;
                        }
                        // Stops after the first component whether or not its profile was found, so
                        // a missing first profile leaves the total at 0.
                        break;
                    }
            } else { //use standard profile
                // The profile name is trimmed before lookup in the reference case.
                UsageProfile profile = mUnit.getRecsData().getProfile(aelm.getIlumProfile().trim());

                if (profile != null) {
                    double phours = mUnit.getRecsData().getProfileHours(profile, false);
                    vt += absPower * phours;
                }
            }
        } else { //!_isRef

            if (aelm.detailedIlumination()) {
                boolean detailedIluminationWithConsumption = true;
                for (IluminationComponent ielm : aelm.getIluminationElements()) {
                    if (ielm.getTotalPower() == 0) { //ignore if some component don't have consumption
                        detailedIluminationWithConsumption = false;
                        break;
                    }
                }

                if (detailedIluminationWithConsumption) {
                    // Each component counts with its own power and its own profile's hours;
                    // components whose profile is missing add nothing.
                    for (IluminationComponent ielm : aelm.getIluminationElements()) {
                        UsageProfile profile = mUnit.getRecsData().getProfile(ielm.profile);
                        if (profile != null) {
                            double phours = mUnit.getRecsData().getProfileHours(profile, false);
                            vt += ielm.getTotalPower() * phours;
                        }
                    }
                } else
                    for (IluminationComponent ielm : aelm.getIluminationElements()) {
                        UsageProfile profile = mUnit.getRecsData().getProfile(ielm.profile); //use the first component's profile
                        if (profile != null) {
                            double phours = mUnit.getRecsData().getProfileHours(profile, false);
                            // In the fallback, the element's total absorbed power is combined with
                            // the first component's hours.
                            double absPower = aelm.getAbsorbedPower(true);
                            vt += absPower * phours;
                        }
                        break;
                    }
            } else {
                //use standard profile
                UsageProfile profile = mUnit.getRecsData().getProfile(aelm.getIlumProfile());

                if (profile != null) {
                    double phours = mUnit.getRecsData().getProfileHours(profile, false);
                    double absPower = aelm.getAbsorbedPower(true);
                    vt += absPower * phours;
                }
            }
        }

        return vt;
    }


    /**
     * Yearly consumption of principal spaces; the spot lighting term is added only for actual (not
     * reference) values and only when _includePontual is true.
     */
    public double getThermalZoneTotalYearIlluminationConsumption(boolean _isRef, boolean _includePontual) {

        double vt = 0;
        for (AreaElement aelm : mAreaElements) {
            if (aelm.isPrincipalSpace()) {
                vt += getTotalYearIlluminationConsumptionForSpace(_isRef, aelm);
            }
        }

        if (!_isRef && _includePontual) { //add spot consumption
            String tzspot_profile = mUnit.getRecsData().mSpotTZLightingProfileName;

            UsageProfile profile = mUnit.getRecsData().getProfile(tzspot_profile);
            if (profile != null) {
                double phours = mUnit.getRecsData().getProfileHours(profile, false);
                vt += mUnit.getRecsData().mSpotTZLighting * phours;
            }
        }

        return vt;
    }

    /**
     * Spot plus external lighting for the unit, each as installed power times hours. External
     * lighting falls back to the stored mExternalLightingHours when its profile is missing, e.g.
     * 50 W × 4000 h = 200000; spot lighting has no fallback and then adds 0.
     */
    public double getPontualAndExternalIlluminationConsumption() {

        double vt = 0;
        String tzspot_profile = mUnit.getRecsData().mSpotTZLightingProfileName;
        UsageProfile profile = mUnit.getRecsData().getProfile(tzspot_profile);
        if (profile != null) {
            double phours = mUnit.getRecsData().getProfileHours(profile, false);
            vt += mUnit.getRecsData().mSpotTZLighting * phours;
        }
        String external_profile = mUnit.getRecsData().mExternalLightingProfileName;
        profile = mUnit.getRecsData().getProfile(external_profile);
        if (profile != null) {
            double phours = mUnit.getRecsData().getProfileHours(profile, false);
            vt += mUnit.getRecsData().mExternalLighting * phours;
        } else {
            double phours = mUnit.getRecsData().mExternalLightingHours;
            vt += mUnit.getRecsData().mExternalLighting * phours;
        }


        return vt;
    }

    /**
     * Only principal spaces yield occupants: occupant count times the hour's profile usage, e.g. 4
     * people at 75% gives 3. Non-principal spaces and missing profiles give 0.
     */
    public double getOccupationForDayHour(AreaElement _space, int _jday, int _hour) {
        double occ = 0;
        UsageProfile profile = mUnit.getRecsData().getProfile(_space.getOccProfile());
        if (profile != null) {
            double husage = RECSAuxCalc.getHourUsage(_jday, _hour, profile);
            if (_space.isPrincipalSpace()) {
                occ = _space.getOccupants() * husage / 100.0;
            }
        }
        return occ;
    }


    /**
     * Adds getOccupationForDayHour over all spaces; type B spaces contribute 0 there.
     */
    public double getTotalOccupationForDayHour(int _jday, int _hour) {
        double occ = 0;
        for (AreaElement space : this.mAreaElements) {
            occ += getOccupationForDayHour(space, _jday, _hour);
        }
        return occ;
    }

    /**
     * Scans all 8760 hours (days 1 to 365) and returns the highest hourly occupant sum. Spaces
     * count when marked for ventilation, or any space when aIncludeUnventilatedSpaces is true, and
     * still only principal spaces add occupants.
     */
    public double maxOccupation(boolean aIncludeUnventilatedSpaces) {

        double max = 0;
        for (int jday = 1; jday <= 365; jday++) {
            for (int hour = 0; hour < 24; hour++) {
                double current = 0;
                for (AreaElement element : mAreaElements) {
                    if (element.ventilationComponent.m_considerInVentilation || aIncludeUnventilatedSpaces) {
                        UsageProfile profile = mUnit.getRecsData().getProfile(element.getOccProfile());
                        if (profile != null) {
                            double husage = RECSAuxCalc.getHourUsage(jday, hour, profile);
                            if (element.isPrincipalSpace()) {
                                current += element.getOccupants() * husage / 100.0;
                            }
                        }
                    }
                }
                if (current > max) {
                    max = current;
                }
            }
        }
        return max;
    }

    /**
     * Nominal occupant count of principal spaces, with no usage profile applied.
     */
    public int getGrossOccupation() {
        int occupants = 0;
        for (AreaElement element : mAreaElements) {
            if (element.isPrincipalSpace()) {
                occupants += element.getOccupants();
            }
        }
        return occupants;
    }

    /**
     * Adds the area of principal spaces that have a ventilation component to the bucket of each
     * space's activity, then picks the activity with the most area. Ties go to the higher
     * toHeatGain, so 40 m² of one activity against 40 m² of another is decided by heat gain. With
     * no qualifying area all buckets are 0, and the result is the highest-heat-gain activity
     * starting from SLEEP; among equal heat gains the incumbent is kept.
     */
    public ActivityTypeEn getMainActivity() {
        Map<ActivityTypeEn, Double> activityLst = new HashMap<>();
        for (ActivityTypeEn activity : ActivityTypeEn.values()) {
            activityLst.put(activity, 0d);
        }

        for (AreaElement element : mAreaElements) {
            if (element.getVentilationComponent() != null) {
                if (element.isPrincipalSpace()) {
                    ActivityTypeEn activity = element.activityType;
                    double area = activityLst.get(activity);
                    area += element.getArea();
                    activityLst.put(activity, area);
                }
            }
        }

        ActivityTypeEn mainAct = ActivityTypeEn.SLEEP;
        double mainArea = 0;

        for (ActivityTypeEn key : activityLst.keySet()) {
            double actArea = activityLst.get(key);
            if (actArea > mainArea) {
                mainAct = key;
                mainArea = actArea;
            } else if (actArea == mainArea) {
                if (key.toHeatGain() > mainAct.toHeatGain()) {
                    mainAct = key;
                    mainArea = actArea;
                }
            }
        }

        return mainAct;
    }

    /**
     * Weighs principal, ventilation-considered spaces by area: POOLS or WITH_NORMAL pollution on
     * one side, all other types on the other. Returns true only when the polluting area is
     * strictly larger, so 30 m² against 30 m² gives false.
     */
    public boolean hasRefPollutionEmissions() {
        boolean hasPollution = false;

        double areaWithPolEmiss = 0;
        double areaWithoutPolEmiss = 0;

        for (AreaElement element : mAreaElements) {
            if (element.getVentilationComponent() != null) {
                if (element.isPrincipalSpace()) {
                    if (element.ventilationComponent.m_considerInVentilation) {
                        PolutionTypeEn ptype = element.getVentilationComponent().polutionType;
                        if (ptype == PolutionTypeEn.POOLS || ptype == PolutionTypeEn.WITH_NORMAL) {
                            areaWithPolEmiss += element.getArea();
                        } else {
                            areaWithoutPolEmiss += element.getArea();
                        }
                    }
                }
            }
        }

        if (areaWithPolEmiss > areaWithoutPolEmiss) {
            hasPollution = true;
        }
        return hasPollution;
    }

    /**
     * Fills all three hourly arrays in one pass, using the same formulas as the slow paths of the
     * two type A getters: vt1 is the absorbed power, vt21 the reference load and vt22 the actual
     * load with the spot term. The spot profile is looked up once before the loops. The flag is
     * cleared only after the loops finish, so an exception during the fill leaves the cache marked
     * stale.
     */
    private void illuminationAbsorbedPowerUpdate() { //precompute the hourly values and store them in arrays

        String tzspot_profile = mUnit.getRecsData().mSpotTZLightingProfileName;
        UsageProfile profile = mUnit.getRecsData().getProfile(tzspot_profile);

        for (int day = 0; day < 365; day++) {
            for (int hour = 0; hour < 24; hour++) {

                double vt1 = 0;
                double vt21 = 0;
                double vt22 = 0;

                double heatLoadRedSpot = 1;
                if (Config.CONSIDER_HEAT_LOAD_REDUCTION) {
                    heatLoadRedSpot = mUnit.getRecsData().mSpotTZLightingHeatRed;
                }

                for (AreaElement aelm : mAreaElements) {
                    double husage = getIlluminationUsageForDayHour(aelm, day, hour);
                    double absPower = aelm.getAbsorbedPower(true);

                    if (aelm.isPrincipalSpace()) {
                        vt1 += aelm.getAbsorbedPower(true) * husage / 100.0;
                    }

                    if (aelm.isPrincipalSpace()) {

                        double heatDens = RECSAuxCalc.getRefLigthningHeatDensity(aelm);
                        double refPower = heatDens * aelm.getArea() * husage / 100.0;
                        vt21 += refPower;
                        double heatLoadRed = 1;
                        if (Config.CONSIDER_HEAT_LOAD_REDUCTION) {
                            heatLoadRed = aelm.getHeatLoadReduction();
                        }
                        vt22 += absPower * heatLoadRed * husage / 100.0;

                    }
                }
                // The spot term is added once for the unit each hour, after the per-space loop.
                if (profile != null) {
                    double husageSpot = RECSAuxCalc.getHourUsage(day, hour, profile);
                    vt22 += mUnit.getRecsData().mSpotTZLighting * heatLoadRedSpot * husageSpot / 100.0;
                }
                // Days run from 0 to 364 here, so the slot for day d and hour h is d * 24 + h.
                mTypeAHourAbsorbedPower[day * 24 + hour] = vt1;
                mTypeATotalRefIlluminationWattsForDayHour[day * 24 + hour] = vt21;
                mTypeATotalIlluminationWattsForDayHour[day * 24 + hour] = vt22;
            }
        }
        mIlluminationAbsorbedPowerNeedUpdate = false;
    }
}
