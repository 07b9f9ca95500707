package net.dalranor.mproj.project.calc.recs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.utils.DMath;

// Energy-consumption, primary-energy and renewable-share calculations, the
// usage-type area helpers and the per-usage consumption distributions.
public class BaseCalculations {

    public final List<Map<String, Object>> mHwSystems = new ArrayList<>();
    public final List<Map<String, Object>> mHeatingSystems = new ArrayList<>();
    public final List<Map<String, Object>> mCoolingSystems = new ArrayList<>();
    public final List<Map<String, Object>> mErenSystems = new ArrayList<>();
    public final List<Map<String, Object>> mPoolSystems = new ArrayList<>();

    private double mAditionalIEEs = 0.0D;

    private Unit mUnit = null;
    private UnitRecsData mRecsData = null;

    public double getHeatPumpGeothermalTotalEnergyConsumption() {
        double vt = 0.0D;

        for (Map<String, Object> item : mErenSystems) {
            if (!((Boolean) item.get("isHeatPump"))) continue;
            if (!((Boolean) item.get("isGeothermalHeatPump"))) continue;

            vt += (Double) item.get("Eren");
        }
        return vt;

    }

    /**
     * Sums final consumption of one fuel across all system lists, regulated equipment and, for
     * electricity only, every illumination term. Fuel 17 is left out of heating, and SOLAR out of
     * hot water and pools; heat-pump entries in the renewable list never count.
     */
    public double getSystemsEnergyConsumptionForFuel(int aFuel) {
        double vt = 0.0D;

        for (Map<String, Object> item : mHeatingSystems) {
            if ((Integer) item.get("fuelcode") != aFuel) continue;
            if (aFuel == 17) continue;
            vt += (Double) item.get("consumption");
        }
        for (Map<String, Object> item : mCoolingSystems) {
            if ((Integer) item.get("fuelcode") != aFuel) continue;
            vt += (Double) item.get("consumption");
        }
        for (Map<String, Object> item : mHwSystems) {
            if ((Integer) item.get("fuelcode") != aFuel) continue;
            if (aFuel == Fuel.SOLAR) continue;

            vt += (Double) item.get("consumption");
        }
        for (Map<String, Object> item : mPoolSystems) {
            if ((Integer) item.get("fuelcode") != aFuel) continue;
            if (aFuel == Fuel.SOLAR) continue;

            vt += (Double) item.get("consumption");
        }
        for (Map<String, Object> item : mErenSystems) {

            // The casts unbox the map values, so an entry missing fuelcode or isHeatPump throws
            // NullPointerException; every list entry needs the keys its loops read.
            int fuel = (Integer) item.get("fuelcode");
            boolean isHeatPump = (Boolean) item.get("isHeatPump");

            if (fuel != aFuel) continue;

            if (isHeatPump) continue;

            vt += (Double) item.get("consumption");
        }
        for (Equipment equip : mRecsData.mEquipmentLst) {
            if (equip.fuel.id != aFuel) continue;

            vt += getEquipmentConsumption(equip, false);
        }

        // Illumination is added only once, here, because no system list carries it; changing the
        // fuel check changes the electricity total.
        if (aFuel == Fuel.ELECTRICITY) {
            double ilm = getTotalInternalIllumConsumption();
            ilm += getExternalIlluminationInKW_S();
            ilm += getTotalTIllumBaseConsumption();
            vt += ilm;
        }

        return vt;
    }

    public double getHeatingSystemsRefPrimaryEnergyConsumption() {
        double vt = 0.0D;

        for (Map<String, Object> item : mHeatingSystems) {
            vt += (Double) item.get("resultref");
        }

        return vt;

    }

    public double getCoolingSystemsRefPrimaryEnergyConsumption() {
        double vt = 0.0D;

        for (Map<String, Object> item : mCoolingSystems) {
            vt += (Double) item.get("resultref");
        }

        return vt;
    }

    public double getHotWaterSystemsRefPrimaryEnergyConsumption() {
        double vt = 0.0D;

        for (Map<String, Object> item : mHwSystems) {
            vt += (Double) item.get("resultref");
        }

        return vt;
    }

    public double getPoolSystemsRefPrimaryEnergyConsumption() {
        double vt = 0.0D;

        for (Map<String, Object> item : mPoolSystems) {
            vt += (Double) item.get("resultref");
        }

        return vt;
    }

    public double getSystemsRefPrimaryEnergyConsumption() {
        double vt = 0.0D;

        vt += this.getHeatingSystemsRefPrimaryEnergyConsumption();
        vt += this.getCoolingSystemsRefPrimaryEnergyConsumption();
        vt += this.getHotWaterSystemsRefPrimaryEnergyConsumption();
        vt += this.getPoolSystemsRefPrimaryEnergyConsumption();

        return vt;

    }

    /**
     * Only equipment whose type is regulated under the unit's calculation model counts here; the
     * rest feeds the T indicators through getTotalTEquipmentResult.
     */
    public double getEquipmentsSPrimaryEnergyConsumption() {
        CalculationModelEn calculationModelEn =  AddonsKernel.getCalculationMethod(mUnit);

        double vt = 0.0D;
        for (Equipment equip : mRecsData.mEquipmentLst) {

            if (equip.equipType.toRegulated(calculationModelEn)) {
                vt += this.getEquipmentResult(equip, false);
            }
        }
        return vt;

    }

    /**
     * Every IEE parcel divides by the useful area; an area of zero gives infinity or NaN, not an
     * exception.
     */
    public double getIEEsSystemsParcel() {
        double atp = mRecsData.getAtp();
        double tsys     = this.getSystemsPrimaryEnergyConsumption();
        return tsys / atp;
    }

    public double getIEEsEquipmentsParcel() {
        double atp = mRecsData.getAtp();
        double tequip   = this.getEquipmentsSPrimaryEnergyConsumption();
        return tequip / atp;
    }

    /**
     * Lighting consumption is final electricity, so it is converted to primary energy with the
     * electricity factor before dividing by area.
     */
    public double getIEEsInternalIlluminationParcel() {
        double atp = mRecsData.getAtp();
        double fpu_elect    = this.getElectricityFpu();
        double ilum         = this.getTotalInternalIllumConsumption();
        return ilum * fpu_elect / atp;
    }

    public double getIEEsExternalIlluminationParcel() {
        double atp = mRecsData.getAtp();
        double fpu_elect    = this.getElectricityFpu();
        double extSIlum     = this.getExternalIlluminationInKW_S();
        return extSIlum * fpu_elect / atp;
    }

    /**
     * When the zone config is not under the NZEB limit this returns getIEEs, including the
     * additional IEEs; under the limit it returns only the four parcels.
     */
    public double getVerificationIEEs() {
        SurroundingKernel.ZoneConfig zconf = SurroundingKernel.getZoneConfig(mUnit);
        if (!ProjectData.isNZEBLimit(zconf)) {
            return this.getIEEs();
        }

        double tsys     = this.getIEEsSystemsParcel();
        double tequip   = this.getIEEsEquipmentsParcel();
        double ilum     = this.getIEEsInternalIlluminationParcel();
        double ilumExt  = this.getIEEsExternalIlluminationParcel();

        return tsys + tequip + ilum + ilumExt;

    }

    public double getIEEsFossil() {
        double tsys     = this.getIEEsSystemsParcel();
        double ilum     = this.getIEEsInternalIlluminationParcel();
        double ilumExt  = this.getIEEsExternalIlluminationParcel();
        double tequip   = this.getIEEsEquipmentsParcel();

        return tsys + ilum + ilumExt + tequip;
    }

    public double getAtp()
    {
        return mRecsData.getAtp();
    }

    public double getIEEs() {
        double atp = mRecsData.getAtp();
        double tsys     = this.getIEEsSystemsParcel();
        double tequip   = this.getIEEsEquipmentsParcel();
        double ilum     = this.getIEEsInternalIlluminationParcel();
        // Unlike getIEEsref and getVerificationIEEs, this adds mAditionalIEEs spread over the same
        // area, so callers comparing the two see this extra term.
        double ilumExt  = this.getIEEsExternalIlluminationParcel();

        return tsys + tequip + ilum + ilumExt + mAditionalIEEs / atp;
    }

    public double getIEEsRefSystemsParcel() {
        double atp = mRecsData.getAtp();
        double tsys = this.getSystemsRefPrimaryEnergyConsumption();
        return tsys / atp;
    }

    /**
     * The reference equipment parcel is the actual one, so equipment never moves R; external
     * lighting works the same way below.
     */
    public double getIEEsRefEquipmentsParcel() {
        return this.getIEEsEquipmentsParcel();
    }

    public double getIEEsRefInternalIlluminationParcel() {
        double atp = mRecsData.getAtp();
        double fpu_elect    = this.getElectricityFpu();
        double ilum         = this.getTotalRefInternalIllumConsumption();
        return ilum * fpu_elect / atp;
    }

    public double getIEEsRefExternalIlluminationParcel() {
        return this.getIEEsExternalIlluminationParcel();
    }

    public double getIEEsref() {

        double tsys     = this.getIEEsRefSystemsParcel();
        double tequip   = this.getIEEsRefEquipmentsParcel();
        double ilum     = this.getIEEsRefInternalIlluminationParcel();
        double extSIlum = this.getIEEsRefExternalIlluminationParcel();

        return tsys + tequip + ilum + extSIlum;

    }

    public double getIEEtEquipmentParcel() {
        double atp = mRecsData.getAtp();
        double equipT = this.getTotalTEquipmentResult();
        return equipT / atp;
    }

    public double getIEEtIlluminationParcel() {
        double atp = mRecsData.getAtp();
        double fpu_elect    = this.getElectricityFpu();
        double extSIlum = this.getTotalTIllumBaseConsumption();
        return extSIlum * fpu_elect / atp;
    }

    public double getIEEt() {
        double tequip = this.getIEEtEquipmentParcel();
        double ilum = this.getIEEtIlluminationParcel();
        return tequip + ilum;
    }

    /**
     * Returns -1 as a marker when hot-water primary energy per area is zero or negative, so
     * callers must test for it before using the ratio.
     */
    public double getRencs() {
        double ap = mUnit.getRecsData().getAp(true);
        // Uses getAp(true) from the unit's own recs data, not mRecsData.getAtp like the other
        // indicators, so the two areas need not match.
        double hwPrimaryEnergy = getHotWaterSystemsPrimaryEnergyConsumption() / ap;

        double rencs = -1.0d;
        if (hwPrimaryEnergy > 0) {
            rencs =  DMath.roundf(getIEEren() / hwPrimaryEnergy, 2);
        }
        return rencs;
    }

    public double getIEEtRefEquipmentParcel() {
        double atp = mRecsData.getAtp();
        double equipT = this.getTotalRefTEquipmentResult();
        return equipT / atp;
    }

    /**
     * Same as getIEEtIlluminationParcel, so the T lighting parcel has no separate reference value.
     */
    public double getIEEtRefIlluminationParcel() {
        double atp = mRecsData.getAtp();
        double fpu_elect    = this.getElectricityFpu();
        double extSIlum = this.getTotalTIllumBaseConsumption();
        return extSIlum * fpu_elect / atp;
    }

    public double getIEEtref() {
        double tequip = this.getIEEtRefEquipmentParcel();
        double ilum = this.getIEEtRefIlluminationParcel();
        return tequip + ilum;
    }

    public double getIEEren() {
        double atp = mRecsData.getAtp();
        return this.getTotalErenSResult() / atp;
    }

    /**
     * Net indicator: regulated plus non-regulated, minus renewable production per area.
     */
    public double getIEE() {
        return this.getIEEs() + this.getIEEt() - this.getIEEren();
    }

    public double getIEEref() {
        return this.getIEEsref() + this.getIEEtref();
    }

    /**
     * Counts fuel-17 renewables of types 5 and 6; type 6 is also what
     * getErenElectricityProductionExport reports, so exported output appears in both.
     */
    public double getErenOther() {
        double vt = 0.0D;

        for (Map<String, Object> item : mErenSystems) {

            int fuelc = (Integer) item.get("fuelcode");

            if (fuelc != 17) continue;
            int erenType =  (Integer) item.get("erentype");
            if ((erenType == 5) || (erenType == 6) ) {
                vt += (Double) item.get("Eren");
            }

        }
        return vt;
    }

    public double getErenHeating() {
        double vt = 0.0D;


        // Fuel codes 7 to 9 and 14 to 19, except 17, count their whole consumption as renewable;
        // fuel 17 is handled through the renewable list and the electricity share below.
        for (Map<String, Object> item : mHeatingSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (((fuelc >= 7) && (fuelc <= 9))
                    || ((fuelc >= 14) && (fuelc <= 19))) {
                if (fuelc != 17) {
                    vt += (Double) item.get("consumption");
                }
            }
        }

        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item .get("fuelcode");
            // Heating takes type 2 renewables from fuels 17, 1 or 13; cooling takes type 3 and hot
            // water type 1, with the same fuel set.
            if ((Integer) item .get("erentype") != 2) continue;
            if ((fuelc == 17) ||
                    (fuelc == 1) ||
                    (fuelc == 13)) {
                vt += (Double) item .get("Eren");
            }
        }

        // Self-consumed type 7 electricity is split by each use's share of S electric consumption.
        // For example, 2000 of 10000 kWh for heating with 500 kWh produced adds 100. If total
        // consumption is zero, the result is NaN.
        double totalNeeds = this.getElectricConsumptionTypeS();
        double heatingNeeds = this.getElectricConsumptionHeating();
        double fraction = heatingNeeds / totalNeeds;
        vt += fraction * this.getErenElectricityProductionTypeS();

        return vt;
    }

    public double getErenCooling() {
        double vt = 0.0D;

        for (Map<String, Object> item : mCoolingSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (   ((fuelc >= 7)      && (fuelc <= 9))
                    || ((fuelc >= 14) && (fuelc <= 19))
                    ) {
                if (fuelc != 17) {
                    vt += (Double) item.get("consumption");
                }
            }
        }

        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (fuelc == 17
                    || (fuelc == 1)
                    || (fuelc == 13)) {
                if ((Integer) item.get("erentype") == 3) {
                    vt += (Double) item.get("Eren");
                }
            }
        }

        double totalNeeds = this.getElectricConsumptionTypeS();
        double coolingNeeds = this.getElectricConsumptionCooling();
        double fraction = coolingNeeds / totalNeeds;
        vt += fraction * this.getErenElectricityProductionTypeS();

        return vt;
    }

    public double getErenHws() {
        double vt = 0.0D;

        for (Map<String, Object> item : mHwSystems) {
            int fuelc =  (Integer) item.get("fuelcode");
            if (((fuelc >= 7)      && (fuelc <= 9))
                    || ((fuelc >= 14) && (fuelc <= 19))
                    ) {
                if (fuelc != 17) {
                    vt += (Double) item.get("consumption");
                }
            }
        }

        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (fuelc != 17
                    && (fuelc != 1)
                    && (fuelc != 13)) continue;
            if ((Integer) item.get("erentype") != 1) continue;
            vt += (Double) item.get("Eren");
        }

        double totalNeeds = this.getElectricConsumptionTypeS();
        double hwsNeeds = this.getElectricConsumptionHotWater();
        double fraction = hwsNeeds / totalNeeds;
        vt += fraction * this.getErenElectricityProductionTypeS();

        return vt;

    }

    /**
     * Lighting gets only its share of type 7 production; it has no direct renewable entries.
     */
    public double getErenIlumination() {
        double vt = 0.0D;

        double totalNeeds = this.getElectricConsumptionTypeS();
        double ilumnNeeds = this.getTotalInternalIllumConsumption()
                + this.getExternalIlluminationInKW_S();
        double fraction = ilumnNeeds / totalNeeds;
        vt += fraction * this.getErenElectricityProductionTypeS();

        return vt;

    }

    public double getErenElectricityProductionTypeS() {
        double total = 0.0;
        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (fuelc == 17) {
                if ((Integer) item.get("erentype") == 7) {
                    total += (Double) item.get("Eren");
                }
            }
        }
        return total;
    }

    public double getErenElectricityProductionTypeT() {
        double total = 0.0;
        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (fuelc == 17) {
                if ((Integer) item.get("erentype") == 8) {
                    total += (Double) item.get("Eren");
                }
            }
        }
        return total;
    }

    public double getErenElectricityProductionExport() {
        double total = 0.0;
        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (fuelc == 17) {
                if ((Integer) item.get("erentype") == 6) {
                    total += (Double) item.get("Eren");
                }
            }
        }
        return total;
    }

    /**
     * Ratio of the net regulated indicator to its reference, e.g. IEEs 120, IEEren 30 and IEEsref
     * 100 give 0.9. A zero reference yields an infinite or NaN value, which getClasse then maps to
     * F.
     */
    public double getR() {
        return (this.getIEEs() - this.getIEEren()) / this.getIEEsref();

    }

    /**
     * The sums are divided by 1000 after multiplying by the factors, which suggests kg values
     * becoming tonnes. Lighting uses a fixed 0.144 emission factor instead of the electricity
     * fuel's fco2.
     */
    public double getTotalCO2() {

        Project project = mUnit.getProject();
        double vt = 0.0D;

        // Calor
        for (Map<String, Object> item : mHeatingSystems) {
            vt += (Double) item.get("co2");
        }
        // ErEn
        for (Map<String, Object> item : mErenSystems) {
            vt += (Double) item.get("co2");
        }
        // QAE
        for (Map<String, Object> item : mHwSystems) {
            vt += (Double) item.get("co2");
        }
        // CL
        for (Map<String, Object> item : mCoolingSystems) {
            vt += (Double) item.get("co2");
        }
        // Piscinas
        for (Map<String, Object> item : mPoolSystems) {
            vt += (Double) item.get("co2");
        }

        // Eqptos
        for (Equipment equip : mUnit.getRecsData().mEquipmentLst) {
            double fco2 = equip.fuel.fco2;
            double fpu = equip.fuel.fpu(project.getRegion());
            vt += this.getEquipmentConsumption(equip, false) * fpu * fco2 / 1000.0;
        }

        // Iluminacao
        double ilumInterCons = this.getTotalInternalIllumConsumption();
        // CO2 uses the spot external lighting total, while the consumption and IEE methods use
        // getExternalIlluminationInKW_S.
        double ilumExtCons = this.getTotalSpotExtIllumConsumption();
        double fpu_elect = getElectricityFpu();
        vt += (ilumExtCons + ilumInterCons) * fpu_elect * 0.144 / 1000.0;

        return vt;
    }

    /**
     * Rounds to two decimals before comparing, so 0.254 becomes 0.25 and is A+. Negative values
     * and anything from 2.5 upward are F; the upper bound of E is exclusive while every other
     * bound is inclusive.
     */
    public static String getClasse(double aRvalue) {
        double r = DMath.roundf(aRvalue, 2);
        if (r < 0) {
            return "F";
        }
        if (r <= 0.25) {
            return "A+";
        }
        if (r <= 0.5) {
            return "A";
        }
        if (r <= 0.75) {
            return "B";
        }
        if (r <= 1.0) {
            return "B-";
        }
        if (r <= 1.5) {
            return "C";
        }
        if (r <= 2.0) {
            return "D";
        }
        if (r < 2.5) {
            return "E";
        }
        return "F";
    }

    /**
     * The unit's own usage type always comes first, followed by each other space usage type once,
     * in first-seen order. The lookup is linear, which is fine for short lists.
     */
    public List<UnitUsageTypeEn> AvailableUnitUsageTypes() {
        List<UnitUsageTypeEn> availableUsageTypes = new ArrayList<>();

        availableUsageTypes.add(mUnit.getUnitUsageType());

        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            boolean exists = false;

            for(UnitUsageTypeEn usageType : availableUsageTypes) {
                if (usageType == space.usageType) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                availableUsageTypes.add(space.usageType);
            }

        }

        return availableUsageTypes;
    }

    public double getUnitUsageArea(UnitUsageTypeEn usageType) {
        double area = 0.0;

        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            if (space.usageType == usageType) {
                area += space.getArea();
            }
        }

        return area;
    }

    /**
     * Principal spaces are treated as climatized; this returns false when the usage type has no
     * spaces at all.
     */
    public boolean hasClimatizedSpaces(UnitUsageTypeEn usageType) {
        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            if (space.usageType != usageType) {
                continue;
            }
            if (space.isPrincipalSpace) return true;
        }
        return false;
    }

    public boolean hasNotClimatizedSpaces(UnitUsageTypeEn usageType) {
        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            if (space.usageType != usageType) {
                continue;
            }
            if (!space.isPrincipalSpace) return true;
        }
        return false;
    }

    public double getClimatizedUnitUsageArea(UnitUsageTypeEn usageType) {
        double area = 0.0;

        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            if (space.usageType != usageType) {
                continue;
            }
            if (space.isPrincipalSpace) {
                area += space.getArea();
            }
        }

        return area;
    }

    public double getNotClimatizedUnitUsageArea(UnitUsageTypeEn usageType) {
        double area = 0.0;

        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            if (space.usageType != usageType) {
                continue;
            }
            if (!space.isPrincipalSpace) {
                area += space.getArea();
            }
        }

        return area;
    }

    /**
     * Hot water, pool and base or external lighting cannot be split by space, so the whole amount
     * goes to the unit's main usage type and every other type gets 0.
     */
    public double getHWSConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (mUnit.getUnitUsageType() == usageType) {
            return getTotalHWSConsumption();
        }
        return 0.0D;
    }

    public double getPoolConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (mUnit.getUnitUsageType() == usageType) {
            return getTotalPoolConsumption();
        }
        return 0.0D;
    }

    public double getExternalIlluminationConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (mUnit.getUnitUsageType() == usageType) {
            return getExternalIlluminationInKW_S();
        }
        return 0.0D;
    }

    public double getBaseIlluminationConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (mUnit.getUnitUsageType() == usageType) {
            return getTotalTIllumBaseConsumption();
        }
        return 0.0D;
    }


    /**
     * Distributes the total by climatized area: 100 m² of this type out of a type-A area of 400
     * m², with 8000 kWh in total, gives 2000. A zero type-A area gives NaN or infinity.
     */
    public double getHeatingConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (!this.hasClimatizedSpaces(usageType)) return 0.0;

        double climatizedArea = mUnit.getUnitSize().getTypeAArea(false);
        double totalHeatingConsumption = getTotalHeatingConsumption();
        double heatingConsumptionDensity = totalHeatingConsumption / climatizedArea;

        double climatizedUnitArea = getClimatizedUnitUsageArea(usageType);

        return climatizedUnitArea * heatingConsumptionDensity;
    }

    public double getCoolingConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (!this.hasClimatizedSpaces(usageType)) return 0.0;

        double climatizedArea = mUnit.getUnitSize().getTypeAArea(false);
        double totalCoolingConsumption = getTotalCoolingConsumption();
        double coolingConsumptionDensity = totalCoolingConsumption / climatizedArea;

        double climatizedUnitArea = getClimatizedUnitUsageArea(usageType);

        return climatizedUnitArea * coolingConsumptionDensity;
    }

    public double getVentilationConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (!this.hasClimatizedSpaces(usageType)) return 0.0;

        double climatizedArea = mUnit.getUnitSize().getTypeAArea(false);
        double totalVentilationConsumption = getTotalVentilationConsumption();
        double ventilationConsumptionDensity = totalVentilationConsumption / climatizedArea;

        double climatizedUnitArea = getClimatizedUnitUsageArea(usageType);

        return climatizedUnitArea * ventilationConsumptionDensity;
    }

    /**
     * Uses the ventilation total, so for any usage type this equals
     * getVentilationConsumptionForUsage.
     */
    public double getDehumidificationConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (!this.hasClimatizedSpaces(usageType)) return 0.0;

        double climatizedArea = mUnit.getUnitSize().getTypeAArea(false);
        double totalVentilationConsumption = getTotalVentilationConsumption();
        double ventilationConsumptionDensity = totalVentilationConsumption / climatizedArea;

        double climatizedUnitArea = getClimatizedUnitUsageArea(usageType);

        return climatizedUnitArea * ventilationConsumptionDensity;
    }


}
