/*
 * Holds the design inputs and computed solar energy results of one solar thermal system owned by a
 * TechnicalSystem parent, as public fields with getter and setter pairs. toJSon writes every field
 * under a fixed key plus a SOLAR type marker. updateFromJSon reads such a map back and assigns
 * only the keys it recognises, so absent keys keep their current values. getTotalSuppliedEnergy
 * adds the heating, hot water and pool energies and rounds the sum to a number of decimal places
 * read from a preference. getSystemType always reports the eSOLAR category, whatever solar subtype
 * systemType holds.
 */
package net.dalranor.mproj.solarsystem;

import java.util.Iterator;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.solarsystem.den.HeatExchangerTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarCollectorTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarPipeTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarSystemTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarTankPositionEn;
import net.dalranor.mproj.solarsystem.den.SolarTankTypeEn;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.DMath;

import org.json.simple.JSONObject;

public class SolarTSystem extends DescriptionObject implements Cloneable, TechnicalSystemInt{

    /**
     * Final and returned by getSystemType, so every instance reports the same technical-system
     * category; the solar subtype lives in systemType instead.
     */
    public final TechnicalSystemTypeEn stype = TechnicalSystemTypeEn.eSOLAR;
    /**
     * Construtor
     * @param parent
     */
    public SolarTSystem (TechnicalSystem parent) {
        // Only the parent is set here; every other field keeps the default given in its
        // declaration, and a null parent is stored as is.
        globalSys = parent;
    }

    /** Clone the object.*/
    @Override
    public SolarTSystem clone() throws CloneNotSupportedException {
        // The copy comes entirely from super.clone(); this method adds no copying of its own, so
        // the parent in globalSys is not duplicated here.
        SolarTSystem obj = (SolarTSystem) super.clone();
        return obj;
    }

    /** {@inheritDoc}. */
    @Override
    public void toJSon(JSONObject json, JSonConvertTypeEn atype) {

        // The type marker is the enum object itself, and updateFromJSon ignores both this key and
        // "__ID__" because its switch has no case for them.
        json.put("__TYPE__", JSonObjectTypeEn.SOLAR);
        // Always 0, whatever the object; the real identifier is written separately under "Id".
        json.put("__ID__", 0);
        json.put("Name", m_name);
        json.put("Description", m_description);
        json.put("Id", m_Id);
        // Enum fields are stored as the enum objects themselves, not as names, which is what the
        // casts in updateFromJSon require when the map is read back.
        json.put("SystemType", systemType);
        json.put("TankTotalVolume", tankTotalVolume);
        json.put("TankNumber", tankNumber);
        json.put("TankInsulation", tankInsulation);
        json.put("HeatExchangerType", heatExchangerType);
        json.put("HeatExchangerPerformance", heatExchangerPerformance);
        json.put("PipeDiameter", pipeDiameter);
        json.put("SolarPipeType", solarPipeType);
        json.put("SolarPipeInsulation", solarPipeInsulation);
        json.put("AntifreezePercent", antifreezePercent);
        json.put("SolarCollectorArea", solarCollectorArea);
        json.put("SolarCollectorOrientation", solarCollectorOrientation);
        json.put("SolarCollectorInclination", solarCollectorInclination);
        json.put("SolarCollectorType", solarCollectorType);
        json.put("HorizonShading", horizonShading);
        json.put("TankType", tankType);
        // Unlike its neighbours this key starts lower-case; updateFromJSon accepts both spellings.
        json.put("tankInstallationSite", tankInstallationSite);
        json.put("TankPosition", tankPosition);
        json.put("HasStorageTank", hasStorageTank);
        json.put("HasHeatExchanger", hasHeatExchanger);
        json.put("MakesHeating", makesHeating);
        json.put("MakesHotWater", makesHotWater);
        json.put("MakesPool", makesPool);
        json.put("HeatingEsolar", heatingEsolar);
        json.put("HWEsolar", hWEsolar);
        json.put("PoolEsolar", poolEsolar);
        json.put("StandardEsolar", standardEsolar);
    }

    //fromJSon converter
    @Override
    public void updateFromJSon(JSONObject json) {

        // Raw iteration over whatever entries the map holds; keys that match no case, including
        // the type and ID markers, are skipped, and the result is a partial update of this object.
        Iterator iter = json.entrySet().iterator();

        while(iter.hasNext()){

            Map.Entry entry = (Map.Entry) iter.next();

            // Every key must be a String; any other key type throws ClassCastException before the
            // switch is reached.
            String key = (String)entry.getKey();

            switch (key){
                case "Name":
                    // A null value is stored as null for the String fields, with no check.
                    m_name = (String) entry.getValue();
                    break;
                case "Description":
                    m_description = (String) entry.getValue();
                    break;
                case "Id":
                    m_Id = (String) entry.getValue();
                    break;
                case "SystemType":
                    // The value must already be a SolarSystemTypeEn instance, such as one toJSon
                    // put; a plain name string such as "SYSTEM_2" throws ClassCastException.
                    systemType = (SolarSystemTypeEn) entry.getValue();
                    break;
                case "TankTotalVolume":
                    // Casting an Object to double unboxes a Double, so an Integer or Long such as
                    // 300 rather than 300.0 throws ClassCastException, and a null value throws
                    // NullPointerException.
                    tankTotalVolume = (double) entry.getValue();
                    break;
                case "TankNumber":
                    // Needs an Integer value; a Long or Double throws ClassCastException, and null
                    // throws NullPointerException on unboxing.
                    tankNumber = (int) entry.getValue();
                    break;
                case "TankInsulation":
                    tankInsulation = (int) entry.getValue();
                    break;
                case "HeatExchangerType":
                    heatExchangerType = (HeatExchangerTypeEn) entry.getValue();
                    break;
                case "HeatExchangerPerformance":
                    // Stored as given, with no range check; it is not recomputed from
                    // heatExchangerType.
                    heatExchangerPerformance = (double)entry.getValue();
                    break;
                case "PipeDiameter":
                    pipeDiameter = (double)entry.getValue();
                    break;
                case "SolarPipeType":
                    solarPipeType = (SolarPipeTypeEn) entry.getValue();
                    break;
                case "SolarPipeInsulation":
                    solarPipeInsulation = (double) entry.getValue();
                    break;
                case "AntifreezePercent":
                    antifreezePercent = (double) entry.getValue();
                    break;
                case "SolarCollectorArea":
                    solarCollectorArea = (double) entry.getValue();
                    break;
                case "SolarCollectorOrientation":
                    solarCollectorOrientation = (double) entry.getValue();
                    break;
                case "SolarCollectorInclination":
                    solarCollectorInclination = (double) entry.getValue();
                    break;
                case "SolarCollectorType":
                    solarCollectorType = (SolarCollectorTypeEn) entry.getValue();
                    break;
                case "HorizonShading":
                    // Free text, copied without validation.
                    horizonShading = (String) entry.getValue();
                    break;
                case "TankType":
                    tankType = (SolarTankTypeEn) entry.getValue();
                    break;
                // toJSon writes this key with a lower-case first letter
                case "tankInstallationSite":
                case "TankInstallationSite":
                    tankInstallationSite = (String) entry.getValue();
                    break;
                case "TankPosition":
                    tankPosition = (SolarTankPositionEn) entry.getValue();
                    break;
                case "HasStorageTank":
                    // The Boolean is unboxed into a primitive field, so a null value throws
                    // NullPointerException.
                    hasStorageTank = (Boolean) entry.getValue();
                    break;
                case "HasHeatExchanger":
                    hasHeatExchanger = (Boolean) entry.getValue();
                    break;
                case "MakesHeating":
                    makesHeating = (Boolean) entry.getValue();
                    break;
                case "MakesHotWater":
                    makesHotWater = (Boolean) entry.getValue();
                    break;
                case "MakesPool":
                    makesPool = (Boolean) entry.getValue();
                    break;
                case "HeatingEsolar":
                    // Result values can be restored from JSON like the inputs;
                    // getTotalSuppliedEnergy then sums whatever is loaded here.
                    heatingEsolar = (double) entry.getValue();
                    break;
                case "HWEsolar":
                    hWEsolar = (double) entry.getValue();
                    break;
                case "PoolEsolar":
                    poolEsolar = (double) entry.getValue();
                    break;
                case "StandardEsolar":
                    standardEsolar = (double) entry.getValue();
                    break;
            }
        }
    }

    /**
     * Parent system passed to the constructor or to setGlobalSys; it is not written by toJSon.
     */
    public TechnicalSystem globalSys =  null;

    /**
     * No setter and no updateFromJSon path validates ranges or nulls for these fields, so every
     * value is stored exactly as given.
     */
    public SolarSystemTypeEn systemType = SolarSystemTypeEn.SYSTEM_2;
    public double tankTotalVolume = 300.0; // em l
    public int tankNumber = 1;
    public int tankInsulation = 50; // mm
    public HeatExchangerTypeEn heatExchangerType = HeatExchangerTypeEn.SPIRAL;
    /**
     * The default 55 equals what BaseSolarSystemData.getTypicalPerformanceForExchanger returns for
     * the default SPIRAL type, but nothing links the two: setting a new heatExchangerType leaves
     * this value unchanged.
     */
    public double heatExchangerPerformance = 55; //%
    public double pipeDiameter = 15.0; // mm
    public SolarPipeTypeEn solarPipeType = SolarPipeTypeEn.COPPER;
    public double solarPipeInsulation = 20.0; //mm
    /**
     * No unit or range is enforced; the value is carried through getters, setters and JSON
     * unchanged.
     */
    public double antifreezePercent = 30.0;
    public double solarCollectorArea = 2; //m2
    public double solarCollectorOrientation = 0.0; // graus
    public double solarCollectorInclination = 35.0; //graus
    public SolarCollectorTypeEn solarCollectorType = SolarCollectorTypeEn.FLAT;
    /**
     * Free-text default, written to JSON as is.
     */
    public String horizonShading = "pouco significativos";
    public SolarTankTypeEn tankType = SolarTankTypeEn.ACCUMULATION;
    public String tankInstallationSite = "na zona técnica";
    public SolarTankPositionEn tankPosition = SolarTankPositionEn.VERTICAL;
    public boolean hasStorageTank = true;
    public boolean hasHeatExchanger = true;
    /**
     * The three usage flags default to false and are independent of the energy fields;
     * getTotalSuppliedEnergy adds all three energies whatever these flags say.
     */
    public boolean makesHeating = false;
    public boolean makesHotWater = false;
    public boolean makesPool = false;
    /**
     * Computed results, zero until set through a setter or updateFromJSon.
     */
    public double heatingEsolar = 0.0;
    public double hWEsolar = 0.0;
    public double poolEsolar =  0.0;
    public double standardEsolar = 0.0;

    /**
     * Reports the flag only; it does not check that heatingEsolar is non-zero.
     */
    public boolean isMakesHeating() {
        return makesHeating;
    }

    public void setMakesHeating(boolean makesHeating) {
        this.makesHeating = makesHeating;
    }

    public boolean isMakesHotWater() {
        return makesHotWater;
    }

    public void setMakesHotWater(boolean makesHotWater) {
        this.makesHotWater = makesHotWater;
    }

    public boolean isMakesPool() {
        return makesPool;
    }

    public void setMakesPool(boolean makesPool) {
        this.makesPool = makesPool;
    }

    /**
     * @return the systemType
     */
    public SolarSystemTypeEn getSolarSystemType() {
        return systemType;
    }

    /**
     * @param systemType the systemType to set
     */
    public void setSolarSystemType(SolarSystemTypeEn systemType) {
        this.systemType = systemType;
    }

    /**
     * @return the tankTotalVolume
     */
    public double getTankTotalVolume() {
        return tankTotalVolume;
    }

    /**
     * @param tankTotalVolume the tankTotalVolume to set
     */
    public void setTankTotalVolume(double tankTotalVolume) {
        this.tankTotalVolume = tankTotalVolume;
    }

    /**
     * @return the tankNumber
     */
    public int getTankNumber() {
        return tankNumber;
    }

    /**
     * @param tankNumber the tankNumber to set
     */
    public void setTankNumber(int tankNumber) {
        this.tankNumber = tankNumber;
    }

    /**
     * @return the tankInsulation
     */
    public int getTankInsulation() {
        return tankInsulation;
    }

    /**
     * @param tankInsulation the tankInsulation to set
     */
    public void setTankInsulation(int tankInsulation) {
        this.tankInsulation = tankInsulation;
    }

    /**
     * @return the heatExchangerType
     */
    public HeatExchangerTypeEn getHeatExchangerType() {
        return heatExchangerType;
    }

    /**
     * @param heatExchangerType the heatExchangerType to set
     */
    public void setHeatExchangerType(HeatExchangerTypeEn heatExchangerType) {
        this.heatExchangerType = heatExchangerType;
    }

    /**
     * @return the heatExchangerPerformance
     */
    public double getHeatExchangerPerformance() {
        return heatExchangerPerformance;
    }

    /**
     * @param heatExchangerPerformance the heatExchangerPerformance to set
     */
    public void setHeatExchangerPerformance(double heatExchangerPerformance) {
        this.heatExchangerPerformance = heatExchangerPerformance;
    }

    /**
     * @return the pipeDiameter
     */
    public double getPipeDiameter() {
        return pipeDiameter;
    }

    /**
     * @param pipeDiameter the pipeDiameter to set
     */
    public void setPipeDiameter(double pipeDiameter) {
        this.pipeDiameter = pipeDiameter;
    }

    /**
     * @return the solarPipeType
     */
    public SolarPipeTypeEn getSolarPipeType() {
        return solarPipeType;
    }

    /**
     * @param solarPipeType the solarPipeType to set
     */
    public void setSolarPipeType(SolarPipeTypeEn solarPipeType) {
        this.solarPipeType = solarPipeType;
    }

    /**
     * @return the solarPipeInsulation
     */
    public double getSolarPipeInsulation() {
        return solarPipeInsulation;
    }

    /**
     * @param solarPipeInsulation the solarPipeInsulation to set
     */
    public void setSolarPipeInsulation(double solarPipeInsulation) {
        this.solarPipeInsulation = solarPipeInsulation;
    }

    /**
     * @return the antifreezePercent
     */
    public double getAntifreezePercent() {
        return antifreezePercent;
    }

    /**
     * @param antifreezePercent the antifreezePercent to set
     */
    public void setAntifreezePercent(double antifreezePercent) {
        this.antifreezePercent = antifreezePercent;
    }

    /**
     * @return the solarCollectorArea
     */
    public double getSolarCollectorArea() {
        return solarCollectorArea;
    }

    /**
     * @param solarCollectorArea the solarCollectorArea to set
     */
    public void setSolarCollectorArea(double solarCollectorArea) {
        this.solarCollectorArea = solarCollectorArea;
    }

    /**
     * @return the solarCollectorOrientation
     */
    public double getSolarCollectorOrientation() {
        return solarCollectorOrientation;
    }

    /**
     * @param solarCollectorOrientation the solarCollectorOrientation to set
     */
    public void setSolarCollectorOrientation(double solarCollectorOrientation) {
        this.solarCollectorOrientation = solarCollectorOrientation;
    }

    /**
     * @return the solarCollectorInclination
     */
    public double getSolarCollectorInclination() {
        return solarCollectorInclination;
    }

    /**
     * @param solarCollectorInclination the solarCollectorInclination to set
     */
    public void setSolarCollectorInclination(double solarCollectorInclination) {
        this.solarCollectorInclination = solarCollectorInclination;
    }

    /**
     * @return the solarCollectorType
     */
    public SolarCollectorTypeEn getSolarCollectorType() {
        return solarCollectorType;
    }

    /**
     * @param solarCollectorType the solarCollectorType to set
     */
    public void setSolarCollectorType(SolarCollectorTypeEn solarCollectorType) {
        this.solarCollectorType = solarCollectorType;
    }

    /**
     * @return the horizonShading
     */
    public String getHorizonShading() {
        return horizonShading;
    }

    /**
     * @param horizonShading the horizonShading to set
     */
    public void setHorizonShading(String horizonShading) {
        // Accepts null, which toJSon would then write under "HorizonShading".
        this.horizonShading = horizonShading;
    }

    /**
     * @return the tankType
     */
    public SolarTankTypeEn getTankType() {
        return tankType;
    }

    /**
     * @param tankType the tankType to set
     */
    public void setTankType(SolarTankTypeEn tankType) {
        this.tankType = tankType;
    }

    /**
     * @return the tankInstallationSite
     */
    public String getTankInstallationSite() {
        return tankInstallationSite;
    }

    /**
     * @param tankInstallationSite the tankInstallationSite to set
     */
    public void setTankInstallationSite(String tankInstallationSite) {
        this.tankInstallationSite = tankInstallationSite;
    }

    /**
     * @return the tankPosition
     */
    public SolarTankPositionEn getTankPosition() {
        return tankPosition;
    }

    /**
     * @param tankPosition the tankPosition to set
     */
    public void setTankPosition(SolarTankPositionEn tankPosition) {
        this.tankPosition = tankPosition;
    }

    /**
     * @return the hasStorageTank
     */
    public boolean isHasStorageTank() {
        return hasStorageTank;
    }

    /**
     * @param hasStorageTank the hasStorageTank to set
     */
    public void setHasStorageTank(boolean hasStorageTank) {
        this.hasStorageTank = hasStorageTank;
    }

    /**
     * @return the hasHeatExchanger
     */
    public boolean isHasHeatExchanger() {
        return hasHeatExchanger;
    }

    /**
     * @param hasHeatExchanger the hasHeatExchanger to set
     */
    public void setHasHeatExchanger(boolean hasHeatExchanger) {
        this.hasHeatExchanger = hasHeatExchanger;
    }

    /**
     * Always takes the general decimal-places path, since the result-formatting variant is private
     * and unused by the shown code.
     */
    public double getTotalSuppliedEnergy() {
        return getTotalSuppliedEnergy(false);
    }

    // Returns the total energy supplied by the solar system (heating, hot water and pool)
    private double getTotalSuppliedEnergy(boolean isResult) {

        // The preference is read on every call with 4 as the fallback, so a change to the
        // preference affects the next sum without any reset.
        int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);

        // Result formatting switches to the "RESULT_DECPLACE" preference, falling back to 2
        // places.
        if (isResult)
            decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);

        // standardEsolar is not part of the total; for example 1000.0 heating, 250.5 hot water and
        // 0.0 pool give 1250.5 before rounding.
        double pout = heatingEsolar + hWEsolar + poolEsolar;

        // The rounded value is returned, but the three stored energy fields themselves are left
        // unrounded.
        return DMath.roundf(pout, decPlaces);
    }

    public double getHeatingEsolar() {
        return heatingEsolar;
    }

    public void setHeatingEsolar(double heatingEsolar) {
        this.heatingEsolar = heatingEsolar;
    }

    /**
     * Getter and setter keep the lower-case h of the field name hWEsolar.
     */
    public double gethWEsolar() {
        return hWEsolar;
    }

    public void sethWEsolar(double hWEsolar) {
        this.hWEsolar = hWEsolar;
    }

    public double getPoolEsolar() {
        return poolEsolar;
    }

    public void setPoolEsolar(double poolEsolar) {
        this.poolEsolar = poolEsolar;
    }

    /**
     * Satisfies TechnicalSystemInt by returning the final stype, so the value can never change for
     * this class.
     */
    @Override
    public TechnicalSystemTypeEn getSystemType() {
        return stype;
    }

    public TechnicalSystem getGlobalSys() {
        return globalSys;
    }

    /**
     * Replaces the constructor's parent; null is accepted, and no other field depends on this
     * value.
     */
    public void setGlobalSys(TechnicalSystem globalSys) {
        this.globalSys = globalSys;
    }

    /**
     * Stored and written to JSON like the other energies, but left out of getTotalSuppliedEnergy.
     */
    public double getStandardEsolar() {
        return standardEsolar;
    }

    /**
     * Has no effect on getTotalSuppliedEnergy, which adds only the heating, hot water and pool
     * energies.
     */
    public void setStandardEsolar(double standardEsolar) {
        this.standardEsolar = standardEsolar;
    }


}
