/*
 * Holds a unit's ventilation settings and turns them into the air-change rates, heat-recovery
 * percentages, fan consumption and RECS flows that the rest of the project reads. When the
 * optional EN15242 calculator is present, most getters take their values from it; otherwise they
 * use the stored, user-entered fields. updateResults copies the calculator's results back into
 * those stored fields, so call it after the calculator's inputs change and before reading them.
 * toJSon/updateFromJSon and toImportInterface/fromImportInterface move the same state between this
 * object and JSON or the importer. The calculator is bound to mUnit, so setUnit must keep the two
 * in step.
 */
package net.dalranor.mproj.ventilation;

import java.util.Iterator;
import java.util.Map;

import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.VentilationDBase;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.ventilation.den.VentilationCalcMethodEn;
import net.dalranor.utils.EUserException;
import net.dalranor.utils.importer.VentilationImportInterface;

import org.json.simple.JSONObject;

public class Ventilation extends DescriptionObject implements Cloneable {

    /**
     * Owning unit. The unit type (EHSC, ESSC) and the calculation model chosen for it decide which
     * branch most methods take.
     */
    public Unit mUnit = null;

    public boolean mHeatStoveUsage = false;

    public double mFanElectricalConsumption = 0.;
    /**
     * Overall rate returned by getHardcodedRph, getEstimateRph and getRealRPH. For EHSC units with
     * EN15242, updateResults overwrites it with the calculator's rate, capped at 2.0.
     */
    public double hardcodedRph = 2.0;
    public boolean isHardcoded = false;
    public double inflatedFlow = 0.0;
    public boolean mIsUseSimplifications = false;

// region Internal_data_for calculations

    public double mWinterHardcodedRph = 2.0;
    /**
     * Manual winter and summer incomes are used only when hasAutoEnergyAndHeatRecoveryCons is
     * false and heat-stove usage is on.
     */
    public double mWinterHeatStoveIncome = 0;

    public double mSummerHardcodedRph = 2.0;
    public double mSummerHeatStoveIncome = 0;

// endregion

    public VentilationCalcMethodEn vcalc = VentilationCalcMethodEn.EN15242;
    /**
     * A null value means no EN15242 calculator. Getters then fall back to the stored fields, or to
     * 0 in automatic mode.
     */
    private VentilationEN15242 ven15242 = null;
    /**
     * Read by hasMechanicalVentilation only when no calculator exists. updateResults reads this
     * field directly, not hasMechanicalVentilation.
     */
    private boolean isMechanicalVentilation = false;

    // Specific data *********

    public boolean hasAutoEnergyAndHeatRecoveryCons = true;
    /**
     * When true, fan consumption, inflated flow and heat-stove income come from the calculator;
     * when false, they come from the stored manual fields.
     */
    public boolean mIsHybridBuilding = false;

    // RECS Use ************************************************************************************

    public String mechanicalVentilationProfile = "";
    /**
     * These four RECS flows keep their defaults until updateResults writes them from the
     * calculator. This happens only for non-EHSC units with automaticRECSCalculations on.
     */
    public double mecOnInsufflation = 100.0;
    public double mecOnInfiltration = 100.0;
    public double mecOffInfiltrationWithOcc = 100.0;
    public double mecOffInfiltrationWithoutOcc = 100.0;
    public boolean isProfileOnOff = false;
    /**
     * For ESSC units this flag, not vcalc, decides the calculation method (see getVcalcMethod).
     */
    public boolean automaticRECSCalculations = true;

    // Methods *************************************************************************************

    @SuppressWarnings("unchecked")
    public void toJSon(JSONObject aObj, JSonConvertTypeEn atype) {
        // The key names, including spellings such as FanElectricalConsumpson and IsHibridBuilding,
        // must match the cases in updateFromJSon exactly, or the value is silently dropped on
        // reload. Enum values are stored as objects, and updateFromJSon casts them back.
        aObj.put("__TYPE__", JSonObjectTypeEn.VENTILATION);
        aObj.put("Id", m_Id);
        // __ID__ is always written as 0.
        aObj.put("__ID__", 0);
        aObj.put("HeatStoveUsage", mHeatStoveUsage);
        aObj.put("FanElectricalConsumpson", mFanElectricalConsumption);
        aObj.put("HardcodedRph", hardcodedRph);
        aObj.put("IsHardcoded", isHardcoded);
        aObj.put("InflatedFlow", inflatedFlow);
        aObj.put("IsUseNtsce", mIsUseSimplifications);
        aObj.put("WinterHardcodedRph", mWinterHardcodedRph);
        aObj.put("WinterHeatStoveIncome", mWinterHeatStoveIncome);
        aObj.put("SummerHardcodedRph", mSummerHardcodedRph);
        aObj.put("SummerHeatStoveIncome", mSummerHeatStoveIncome);
        aObj.put("Vcalc", vcalc);
        aObj.put("IsMechanicalVentilation", isMechanicalVentilation);
        aObj.put("HasAutoEnergyAndHeatRecoveyCons", hasAutoEnergyAndHeatRecoveryCons);
        aObj.put("IsHibridBuilding", mIsHybridBuilding);
        aObj.put("MechanicalVentilationProfile", mechanicalVentilationProfile);
        aObj.put("MecOnInsufflation", mecOnInsufflation);
        aObj.put("MecOnInfiltration", mecOnInfiltration);
        aObj.put("MecOffInfiltrationWithOcc", mecOffInfiltrationWithOcc);
        aObj.put("MecOffInfiltrationWithoutOcc", mecOffInfiltrationWithoutOcc);
        aObj.put("IsProfileOnOff", isProfileOnOff);
        aObj.put("AutomaticRECSCalculations", automaticRECSCalculations);
        
        // A null _ven15242_ entry tells updateFromJSon to drop any existing calculator.
        if (ven15242 != null) {
            JSONObject ventilationEN15242Json = new JSONObject();
            ven15242.toJSon(ventilationEN15242Json, atype);
            aObj.put("_ven15242_", ventilationEN15242Json);
        } else {
            aObj.put("_ven15242_", null);
        }

        // Name and description are only written when saving
        if (atype == JSonConvertTypeEn.TO_SAVE) {
            aObj.put("Name", m_name);
            aObj.put("Description", m_description);
        }
    }

    /**
     * Only keys that are present are applied; missing keys keep the current values and unknown
     * keys are ignored. Each cast assumes the value has the Java type that toJSon stored, for
     * example Double for numbers and Boolean for flags, so a mismatched map throws
     * ClassCastException.
     */
    public void updateFromJSon(JSONObject aJson) {
        Iterator iter = aJson.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();

            switch (key) {
                case "Name":
                {
                    m_name = (String) entry.getValue();
                }break;

                case "Description": {
                    m_description = (String) entry.getValue();
                }break;

                case "Id":{
                    m_Id = (String) entry.getValue();
                }break;

                case "HeatStoveUsage":{
                    mHeatStoveUsage = (boolean)entry.getValue();
                }break;

                case "FanElectricalConsumpson":{
                    mFanElectricalConsumption = (double)entry.getValue();
                }break;

                case "HardcodedRph":{
                    hardcodedRph = (double)entry.getValue();
                }break;

                case "IsHardcoded":{
                    isHardcoded = (boolean)entry.getValue();
                }break;

                case "InflatedFlow":{
                    inflatedFlow = (double)entry.getValue();
                }break;

                case "IsUseNtsce":{
                    mIsUseSimplifications = (boolean)entry.getValue();
                }break;

                case "WinterHardcodedRph":{
                    mWinterHardcodedRph = (double)entry.getValue();
                }break;

                case "WinterHeatStoveIncome":{
                    mWinterHeatStoveIncome = (double)entry.getValue();
                }break;

                case "SummerHardcodedRph":{
                    mSummerHardcodedRph = (double)entry.getValue();
                }break;

                case "SummerHeatStoveIncome":{
                    mSummerHeatStoveIncome = (double)entry.getValue();
                }break;

                case "Vcalc":{
                    vcalc = (VentilationCalcMethodEn)entry.getValue();
                }break;

                case "IsMechanicalVentilation":{
                    isMechanicalVentilation = (boolean)entry.getValue();
                }break;

                case "HasAutoEnergyAndHeatRecoveyCons":{
                    hasAutoEnergyAndHeatRecoveryCons = (boolean)entry.getValue();
                }break;

                case "IsHibridBuilding":{
                    mIsHybridBuilding = (boolean)entry.getValue();
                }break;

                case "MechanicalVentilationProfile":{
                    mechanicalVentilationProfile = (String) entry.getValue();
                }break;

                case "MecOnInsufflation":{
                    mecOnInsufflation = (double)entry.getValue();
                }break;

                case "MecOnInfiltration":{
                    mecOnInfiltration = (double)entry.getValue();
                }break;

                case "MecOffInfiltrationWithOcc":{
                    mecOffInfiltrationWithOcc = (double)entry.getValue();
                }break;

                case "MecOffInfiltrationWithoutOcc":{
                    mecOffInfiltrationWithoutOcc = (double)entry.getValue();
                }break;

                case "IsProfileOnOff":{
                    isProfileOnOff = (boolean)entry.getValue();
                }break;

                case "AutomaticRECSCalculations":{
                    automaticRECSCalculations = (boolean)entry.getValue();
                }break;

                // An existing calculator is updated in place; otherwise a new one is created for
                // mUnit. The unit must therefore be set before loading.
                case "_ven15242_":{
                    Object vobj = entry.getValue();
                    if (vobj == null){
                        ven15242 = null;
                    } else {
                        JSONObject jobj = (JSONObject)vobj;
                        if (ven15242 == null)
                            ven15242 = new VentilationEN15242(mUnit);
                        ven15242.updateFromJSon(jobj);
                    }
                }break;
            }
        }
    }

    /**
     * Field initialisers have already run, so vcalc is EN15242 here and every new instance starts
     * with a calculator.
     */
    public Ventilation(Unit aUnit){
        mUnit = aUnit;

        if (vcalc == VentilationCalcMethodEn.EN15242)
            ven15242 = new VentilationEN15242(aUnit);

        String baseName = "";
        // If the preference cannot be read, the exception is swallowed and the lookup proceeds
        // with the initial name.
        try {
            baseName = Globals.pref.getStringPreference("VENTILATION_BASE_DESC");
        } catch (EUserException e){}

        DescriptionString bdesc = null;
        try {
            // A failed lookup is reported through the crash handler. The description stays
            // unchanged whenever no match is returned.
            bdesc = VentilationDBase.getVentilationDescriptionFromName(baseName);
        } catch (EUserException e){
            Globals.coreWorker.sendCrashError(e, true);
        }

        if (bdesc != null)
            setDescription(bdesc.getDescription());
    }

    @Override
    public Ventilation clone() throws CloneNotSupportedException {
        // super.clone is shallow, so mUnit is shared with the copy. The calculator is cloned
        // separately so that edits to the copy's EN15242 data do not affect the original.
        Ventilation obj = (Ventilation)super.clone();
        if (ven15242 != null)
            obj.ven15242 = ven15242.clone();
        return obj;
    }

    /**
     * Keeps the calculator bound to the same unit as this object.
     */
    public void setUnit(Unit aFrac){
        mUnit = aFrac;
        if (ven15242 != null)
            ven15242.setUnit(aFrac);
    }

    /**
     * The calculator's mechanical or hybrid flags take precedence. The stored flag is consulted
     * only when no calculator exists.
     */
    public boolean hasMechanicalVentilation(){
        if (ven15242 != null)
            return (ven15242.mHasMechanicalVentilation || ven15242.mHasHybridVentilation);
        return isMechanicalVentilation;
    }

    public void setMechanicalVentilation(boolean aValue){
        isMechanicalVentilation = aValue;
    }

    public double getWinterHardcodedRph() {
        return mWinterHardcodedRph;
    }

    /*! Obtains the winter RPH calc value: Depends on the model of the calculation assumed */
    public double getWinterRph() {
        // The floor is 0.4 before the eJUL_2021 model and 0.5 from it onward. For example, with a
        // stored 0.3 the method returns 0.4 under the older model and 0.5 under the newer one.
        double minValue = 0.4;
        if (AddonsKernel.getCalculationMethod(mUnit).toValue() >= CalculationModelEn.eJUL_2021.toValue())
            minValue = 0.5;

        if (mWinterHardcodedRph > minValue) {
            // The 0.6 cap applies only to EHSC units under potential-ventilation-reduction
            // testing, and only when the stored value is above the floor. A stored 0.9 returns
            // 0.6, and a stored 0.55 returns 0.55.
            if (mUnit.mIsTestPotentialVentilationReduction && mUnit.getUnitType() == UnitTypeEn.EHSC) {
                if (mWinterHardcodedRph > 0.6)
                    return 0.6;
            }
            return mWinterHardcodedRph;
        }

        return minValue;
    }

    /*! Obtains the winter RPH calc value without ventilators (potential winter rph) */
    public double getWinterRphWithoutVentilators() {
        // With a calculator, the stored winter rate is ignored and replaced by mechanical-off flow
        // divided by unit volume. For example, 40 / 100 gives 0.4, which is raised to 0.5 under
        // the eJUL_2021 model.
        double baseValue = mWinterHardcodedRph;
        if (ven15242 != null)
            baseValue = ven15242.getMechanicalOffFlow() / ven15242.getUnitVolume();

        double winterValue = 0.4;
        if (AddonsKernel.getCalculationMethod(mUnit).toValue() >= CalculationModelEn.eJUL_2021.toValue())
            winterValue = 0.5;

        if (baseValue > winterValue)
            return baseValue;

        return winterValue;
    }

    public void setWinterHardcodedRph(double aWinterHardcodedRph) {
        mWinterHardcodedRph = aWinterHardcodedRph;
    }

    public double getSummerHardcodedRph() {
        return mSummerHardcodedRph;
    }

    /*! Obtains the summer RPH calc value: Depends on the model of the calculation assumed */
    public double getSummerRph() {
        // Only an exact zero falls back to 0.01; any other stored value, including a negative one,
        // passes through, subject to the same EHSC 0.6 test cap as winter.
        if (mSummerHardcodedRph != 0.) {
            if (mUnit.mIsTestPotentialVentilationReduction && mUnit.getUnitType() == UnitTypeEn.EHSC) {
                if (mSummerHardcodedRph > 0.6)
                    return 0.6;
            }
            return mSummerHardcodedRph;
        }
        return 0.01;
    }

    /*! Obtains the summer RPH calc value without ventilators (potential summer rph) */
    public double getSummerRphWithoutVentilators() {
        double baseValue = mSummerHardcodedRph;
        if (ven15242 != null) {
            // The calculator-based summer rate is floored at 0.6, so 30 / 100 gives 0.6. The 0.01
            // fallback is therefore reachable only when there is no calculator and the stored rate
            // is zero.
            baseValue = ven15242.getMechanicalOffFlow() / ven15242.getUnitVolume();
            if (baseValue < 0.6)
                baseValue = 0.6;
        }

        if (baseValue != 0.)
            return baseValue;
        return 0.01;
    }

    /**
     * Estimate rate is an alias for the overall hardcodedRph.
     */
    public void setEstimateRph(double aRph){
        setHardcodedRph(aRph);
    }

    public double getEstimateRph() {
        return getHardcodedRph();
    }

    public void setSummerHardcodedRph(double aSummerHardcodedRph) {
        mSummerHardcodedRph = aSummerHardcodedRph;
    }

    public double getSummerHeatStoveIncome() {
        // In automatic mode, a summer heat-recovery bypass makes the income 0. Otherwise the
        // calculator's heat recovery is scaled by 100; for example, 0.75 gives 75. Automatic mode
        // without a calculator also yields 0.
        if (hasAutoEnergyAndHeatRecoveryCons) {
            if (ven15242 != null) {

                if (ven15242.mHasSummerHeatRecBypass)
                    return 0.;

                return ven15242.getHeatRecovery() * 100;
            }
        } else {
            // In manual mode, the stored income counts only when heat-stove usage is on.
            if (isHeatStoveUsage())
                return mSummerHeatStoveIncome;
        }

        return 0;
    }

    public void setSummerHeatStoveIncome(double aIncome){
        mSummerHeatStoveIncome = aIncome;
    }

    public void setWinterHeatStoveIncome(double aIncome){
        mWinterHeatStoveIncome = aIncome;
    }

    public double getWinterHeatStoveIncome() {
        // Same rules as the summer income, but with no bypass check.
        if (hasAutoEnergyAndHeatRecoveryCons) {
            if (ven15242 != null)
                return ven15242.getHeatRecovery() * 100;
        } else {
            if (isHeatStoveUsage())
                return mWinterHeatStoveIncome;
        }

        return 0;
    }

    public VentilationCalcMethodEn getVcalcMethod() {

        // ESSC units ignore vcalc: EN15242 is used when automatic RECS calculations are on, and
        // OTHER when they are off.
        if (mUnit.getUnitType() == UnitTypeEn.ESSC) {
            if (!automaticRECSCalculations)
                return VentilationCalcMethodEn.OTHER;
            else
                return VentilationCalcMethodEn.EN15242;
        }

        return vcalc;
    }

    public void setVcalcMethod(VentilationCalcMethodEn aVcalc) {
        vcalc = aVcalc;
    }

    public VentilationEN15242 getVen15242() {
        // Creates the calculator lazily when the effective method is EN15242. For any other method
        // it returns whatever is held, possibly null.
        if (getVcalcMethod() == VentilationCalcMethodEn.EN15242){
            if (ven15242 == null)
                ven15242 = new VentilationEN15242(mUnit);
        }
        return ven15242;
    }

    public void setVen15242(VentilationEN15242 aVen15242) {
        ven15242 = aVen15242;
    }

    public void updateResults(){

        // Without a calculator there is nothing to copy and all stored values stay as they are.
        if (ven15242 == null)
            return;

        if (mUnit.getUnitType() == UnitTypeEn.EHSC)
        {
            // Uses vcalc directly, not getVcalcMethod. For example, a calculator rate of 2.5 sets
            // overall, winter and summer to 2.0. A rate of 0.4 sets overall and winter to 0.4 and
            // summer to 0.6.
            if (vcalc == VentilationCalcMethodEn.EN15242) {
                double rph = ven15242.getRph();
                if (rph > 2.)
                    rph = 2.0;
                setHardcodedRph(rph);
                this.mWinterHardcodedRph = rph;
                if (rph < 0.6) rph = 0.6;
                this.mSummerHardcodedRph = rph;
            }
        }
        else
        {
            UnitRecsData recsdata = mUnit.getRecsData();

            if (automaticRECSCalculations) {
                // In the mechanical case, insufflation, infiltration and off flow are copied, and
                // mecOffInfiltrationWithoutOcc is left unchanged.
                if (isMechanicalVentilation) {
                    double _mecOnFlow = ven15242.getInsufflationFlow();
                    double _mecOnInfiltration = ven15242.getMechanicalInfiltrationFlow();
                    double _mec_off_flow = ven15242.getMechanicalOffFlow();

                    mecOnInsufflation = _mecOnFlow;
                    mecOnInfiltration = _mecOnInfiltration;

                    mecOffInfiltrationWithOcc = _mec_off_flow;
                } else {
                    // Without mechanical ventilation, the occupied flow becomes the unit's maximum
                    // prescriptive flow and the unoccupied flow becomes the calculator's
                    // mechanical-off flow.
                    double max_pres_flow = recsdata.getMaxPrescriptiveFlow();
                    double mec_off_flow = ven15242.getMechanicalOffFlow();

                    mecOffInfiltrationWithOcc = max_pres_flow;
                    mecOffInfiltrationWithoutOcc = mec_off_flow;
                }
            }

        }
    }

    /*! Obtains the fan electrical consumption */
    public double getFanElectricalConsumption() {
        // In automatic mode the value comes from the calculator, or 0 without one; otherwise it is
        // the manual value. getInflatedFlow follows the same pattern with the insufflation flow.
        if (hasAutoEnergyAndHeatRecoveryCons) {
            if (ven15242 != null)
                return ven15242.getVentilatorsEnergyUse();
            return 0;
        } else
            return mFanElectricalConsumption;
    }

    /*! Obtains the inflated flow */
    public double getInflatedFlow() {
        if (hasAutoEnergyAndHeatRecoveryCons) {
            if (ven15242 != null)
                return ven15242.getInsufflationFlow();
            return 0;
        } else
            return inflatedFlow;
    }

    public Unit getUnit() { return mUnit; }

    public double getHardcodedRph() { return hardcodedRph; }

    public double getRealRPH(){
        // Returns the stored overall rate, not a value recomputed from the calculator.
        return this.hardcodedRph;
    }
    public double getRealRPHWithoutVentilators(){
        // Both real-rate methods read the calculator directly and require ven15242 to be non-null.
        return ven15242.getMechanicalOffFlow() / ven15242.getUnitVolume();
    }
    public double getRealRPHWithVentilators(){
        return ven15242.getMechanicalOnFlow() / ven15242.getUnitVolume();
    }

    public boolean isHardcoded() { return isHardcoded; }
    public boolean isHeatStoveUsage() { return mHeatStoveUsage; }
    public boolean isUseSimplifications() { return mIsUseSimplifications; }

    public void setHardcoded(boolean aIsHardcoded) { isHardcoded = aIsHardcoded; }
    public void setHardcodedRph(double aHardcodedRph) { hardcodedRph = aHardcodedRph; }
    public void setHeatStoveUsage(boolean aHeatStoveUsage) { mHeatStoveUsage = aHeatStoveUsage; }
    public void setInflatedFlow(double aInflatedFlow) {inflatedFlow = aInflatedFlow; }
    public void setUseSimplifications(boolean aUseSimplifications) { this.mIsUseSimplifications = aUseSimplifications; }
    public void setFanElectricalConsumption(double _value)  {this.mFanElectricalConsumption = _value; }

    public void toImportInterface(VentilationImportInterface interf){
        // Uses the raw vcalc field, not getVcalcMethod, so ESSC overrides are not reflected.
        interf.m_isEn15242 = (vcalc == VentilationCalcMethodEn.EN15242);
        interf.m_description = m_description;

        // The duct list is cleared first, so repeated exports replace entries instead of
        // accumulating them. Without a calculator, only the description and the EN15242 flag are
        // written, and the other interface fields keep their previous contents.
        interf.m_ductList.clear();
        if (ven15242 != null){
            interf.m_exposedFacades = ven15242.getNExposedFacades();
            interf.m_existsObstacles = ven15242.existsOtherBuildings();
            interf.m_distance = ven15242.getDob();
            interf.m_height = ven15242.getHobst();
            interf.m_fixedOpeningsArea = ven15242.getFixedOpeningsArea();
            interf.m_openings2PaFlow = ven15242.getA2Flow();
            interf.m_openings10PaFlow = ven15242.getA10Flow();
            interf.m_openings20PaFlow = ven15242.getA20Flow();

            for (VentilationEN15242.PassiveDuct pduct : ven15242.getDuctLst()){
                VentilationImportInterface.DuctImportInterface ductIntef = interf.new DuctImportInterface();
                ductIntef.m_extraction = pduct.mIsExtraction;
                ductIntef.m_number = pduct.mNumberEquals;
                ductIntef.m_pressureLoss = pduct.mPressureLoss;
                ductIntef.m_ductHeight = pduct.mDuctHeight;
                ductIntef.m_roofInclination = pduct.mRoofType;
                interf.m_ductList.add(ductIntef);
            }
        }
    }

    public void fromImportInterface(VentilationImportInterface interf){
        this.m_description = interf.m_description;
        if (interf.m_isEn15242){
            vcalc = VentilationCalcMethodEn.EN15242;
            if (ven15242 == null)
                ven15242 = new VentilationEN15242(mUnit);

            ven15242.setNExposedFacades(interf.m_exposedFacades);
            ven15242.setExistsOtherBuildings(interf.m_existsObstacles);
            ven15242.setDob(interf.m_distance);
            ven15242.setHobst(interf.m_height);
            ven15242.setFixedOpeningsArea(interf.m_fixedOpeningsArea);
            ven15242.setA2Flow(interf.m_openings2PaFlow);
            ven15242.setA10Flow(interf.m_openings10PaFlow);
            ven15242.setA20Flow(interf.m_openings20PaFlow);

            // Existing ducts are removed so the import replaces the list. Each new duct is an
            // inner instance created through this calculator.
            ven15242.clearDucts();
            for (VentilationImportInterface.DuctImportInterface duct : interf.m_ductList){
                VentilationEN15242.PassiveDuct pduct = ven15242.new PassiveDuct(mUnit);
                pduct.mIsExtraction = duct.m_extraction;
                pduct.mDuctHeight = duct.m_ductHeight;
                pduct.mNumberEquals = duct.m_number;
                pduct.mPressureLoss = duct.m_pressureLoss;
                pduct.mRoofType = duct.m_roofInclination;
                ven15242.addDuct(pduct);
            }
        } else {
            vcalc = VentilationCalcMethodEn.OTHER;
            // Dropping the calculator makes hasMechanicalVentilation and the automatic-mode
            // getters fall back to stored values or 0.
            ven15242 = null;
        }
    }
}
