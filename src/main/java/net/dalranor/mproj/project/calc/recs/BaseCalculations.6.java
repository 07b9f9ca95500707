package net.dalranor.mproj.project.calc.recs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;

// Energy, consumption and result totals for heating, hot water, cooling, pool, renewable
// and equipment systems.
public class BaseCalculations {
    private Unit mUnit = null;
    private UnitRecsData mRecsData = null;
    public final List<Map<String, Object>> mHwSystems = new ArrayList<>();
    public final List<Map<String, Object>> mHeatingSystems = new ArrayList<>();
    public final List<Map<String, Object>> mCoolingSystems = new ArrayList<>();
    public final List<Map<String, Object>> mErenSystems = new ArrayList<>();
    public final List<Map<String, Object>> mPoolSystems = new ArrayList<>();

    /**
     * Gas types map to fixed fuel ids: NATURAL to 3, GPL_NETWORK to 6 and GPL_BOTTLE to 5. The
     * first matching fuel in list order wins. When no fuel matches, or aGtype is another value,
     * the result is 0.0, so callers cannot tell a missing fuel from a zero factor.
     */
    private double getGasFpu(NetworkGasTypeEn aGtype) {
        var project = Globals.coreWorker.getActiveProject();
        var fuelLst = project.getFuelLst();
        for (var fuel : fuelLst) {
            // The factor depends on the project's region. The CO2 factor in getGasFco2 does not.
            if (fuel.id == 3 && aGtype == NetworkGasTypeEn.NATURAL) {
                return fuel.fpu(project.getRegion());
            } else if (fuel.id == 6 && aGtype == NetworkGasTypeEn.GPL_NETWORK) {
                return fuel.fpu(project.getRegion());
            } else if (fuel.id == 5 && aGtype == NetworkGasTypeEn.GPL_BOTTLE) {
                return fuel.fpu(project.getRegion());
            }
        }
        return 0.0d;
    }

    private double getGasFco2(NetworkGasTypeEn aGtype) {
        var project = Globals.coreWorker.getActiveProject();
        var fuelLst = project.getFuelLst();
        for (var fuel : fuelLst) {
            if (fuel.id == 3 && aGtype == NetworkGasTypeEn.NATURAL) {
                return fuel.fco2;
            } else if (fuel.id == 6 && aGtype == NetworkGasTypeEn.GPL_NETWORK) {
                return fuel.fco2;
            } else if (fuel.id == 5 && aGtype == NetworkGasTypeEn.GPL_BOTTLE) {
                return fuel.fco2;
            }
        }
        return 0.0d;
    }

    /**
     * Fuel id 1 supplies the electricity factor. When it is absent the result is 0.0, which zeroes
     * the photovoltaic terms that multiply by it.
     */
    public double getElectricityFpu() {
        var project = Globals.coreWorker.getActiveProject();
        var fuelLst = project.getFuelLst();
        for (var fuel : fuelLst) {
            if (fuel.id == 1) {
                return fuel.fpu(project.getRegion());
            }
        }
        return 0.0d;
    }

    public double getElectricityFco2() {
        var project = Globals.coreWorker.getActiveProject();
        var fuelLst = project.getFuelLst();
        for (var fuel : fuelLst) {
            if (fuel.id == 1) {
                return fuel.fco2;
            }
        }
        return 0.0d;
    }

    public double getTotalHeatingConsumption() {
        double vt = 0.0d;
        for (var item : mHeatingSystems) {
            // Every map in these lists must hold a Double under "consumption". A missing key or an
            // Integer value fails the unboxing cast at run time.
            double cons = (double) item.get("consumption");
            // A system whose consumption is exactly 0.0 and that carries an "eren" key counts its
            // "eren" value instead. A nonzero consumption always wins, even when "eren" is
            // present.
            if (item.containsKey("eren") && cons == 0.0d) {
                cons = (double) item.get("eren");
            }
            vt += cons;
        }

        // Add heat pump consumption due to renewable equipment
        for (var item : mErenSystems) {
            double eren = 0.0d;
            // Each renewable item must hold Boolean "isHeatPump" and Integer "erentype". This loop
            // runs for every item, not only heat pumps, so a missing key throws for any item.
            boolean isHeatPump = (boolean) item.get("isHeatPump");
            int type = (int) item.get("erentype");
            if (isHeatPump && type == 2) {
                // The key here is "Eren" with a capital E, which is a different key from the
                // lowercase "eren" read from the system maps above.
                eren = (double) item.get("Eren");
            }
            vt += eren;
        }
        return vt;
    }

    public double getTotalRefHeatingConsumption() {
        double vt = 0.0d;

        for (var item : mHeatingSystems) {
            vt += (double) item.get("consumptionref");
        }
        return vt;
    }

    public double getTotalHWSConsumption() {
        var vt = 0.0d;
        for (var item : mHwSystems) {
            double cons = (double) item.get("consumption");
            if (item.containsKey("eren") && cons == 0.0d) {
                cons = (double) item.get("eren");
            }
            vt += cons;
        }

        // Add heat pump consumption due to renewable equipment
        for (var item : mErenSystems) {
            double eren = 0.0d;
            boolean isHeatPump = (boolean) item.get("isHeatPump");
            int type = (int) item.get("erentype");
            if (isHeatPump && type == 1) {
                eren = (double) item.get("Eren");
            }
            vt += eren;
        }
        return vt;
    }

    public double getTotalRefHWSConsumption() {
        var vt = 0.0d;

        for (var item : mHwSystems) {
            vt += (double) item.get("consumptionref");
        }
        return vt;
    }

    public double getTotalCoolingConsumption() {
        var vt = 0.0d;
        for (var item : mCoolingSystems) {
            double cons = (double) item.get("consumption");
            if (item.containsKey("eren") && cons == 0.0d) {
                cons = (double) item.get("eren");
            }
            vt += cons;
        }

        // Add heat pump consumption due to renewable equipment
        for (var item : mErenSystems) {
            double eren = 0.0d;
            boolean isHeatPump = (boolean) item.get("isHeatPump");
            int type = (int) item.get("erentype");
            if (isHeatPump && type == 3) {
                eren = (double) item.get("Eren");
            }
            vt += eren;
        }

        return vt;
    }

    public double getTotalRefCoolingConsumption() {
        double vt = 0.0d;

        for (var item : mCoolingSystems) {
            vt += (double) item.get("consumptionref");
        }
        return vt;
    }

    public double getTotalPoolConsumption() {
        var vt = 0.0d;
        for (var item : mPoolSystems) {
            double cons = (double) item.get("consumption");
            if (item.containsKey("eren") && cons == 0.0d) {
                cons = (double) item.get("eren");
            }
            vt += cons;
        }

        // Add heat pump consumption due to renewable equipment
        for (var item : mErenSystems) {
            double eren = 0.0d;
            boolean isHeatPump = (boolean) item.get("isHeatPump");
            int type = (int) item.get("erentype");
            if (isHeatPump && type == 5) {
                eren = (double) item.get("Eren");
            }
            vt += eren;
        }
        return vt;
    }

    public double getTotalRefPoolConsumption() {
        double vt = 0.0d;

        for (var item : mPoolSystems) {
            vt += (double) item.get("consumptionref");
        }
        return vt;
    }

    /**
     * The "S" total covers building systems, regulated equipment, interior lighting and exterior
     * lighting. Exterior lighting is added here for every calculation model, unlike in
     * getNetElectricConsumption.
     */
    public double getElectricConsumptionTypeS() {
        double total = 0.0d;
        // === Heating, Cooling, Hot Water & Pool ===
        total += getElectricConsumptionHeating();
        total += getElectricConsumptionCooling();
        total += getElectricConsumptionHotWater();
        total += getElectricConsumptionPool();

        // === Regulated Equipments ===
        total += getElectricConsumptionRegulatedEquipments();

        // === Lighting ===
        total += getTotalInternalIllumConsumption();
        total += getExternalIlluminationInKW_S();

        return total;
    }

    /**
     * Fuel codes 1 and 13 are the codes counted as electric throughout this class, for systems and
     * equipment alike.
     */
    public double getElectricConsumptionHeating() {
        double total = 0.0d;
        for (var item : mHeatingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                total += (double) item.get("consumption");
            }
        }
        return total;
    }

    public double getElectricConsumptionCooling() {
        double total = 0.0d;
        for (var item : mCoolingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                total += (double) item.get("consumption");
            }
        }
        return total;
    }

    public double getElectricConsumptionHotWater() {
        double total = 0.0d;
        for (var item : mHwSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                total += (double) item.get("consumption");
            }
        }
        return total;
    }

    public double getElectricConsumptionPool() {
        double total = 0.0d;
        for (var item : mPoolSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                total += (double) item.get("consumption");
            }
        }
        return total;
    }

    public double getElectricConsumptionRegulatedEquipments() {
        double total = 0.0d;
        // Which equipment counts as regulated depends on the calculation model resolved for this
        // unit, so the same equipment can move between the S and T totals.
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        for (var equip : mRecsData.mEquipmentLst) {
            if (equip.equipType.toRegulated(calculationModelEn)) {
                var fuel = equip.fuel;
                if (fuel.id == 1 || fuel.id == 13) {
                    // Passing false to getEquipmentConsumption is used for every equipment total
                    // in this class.
                    total += getEquipmentConsumption(equip, false);
                }
            }
        }
        return total;
    }

    /**
     * The "T" total covers only equipment whose type is not regulated under the current
     * calculation model, plus the T lighting base consumption. Together with the S total it splits
     * equipment by toRegulated.
     */
    public double getElectricConsumptionTypeT() {
        double total = 0.0d;
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        for (var equipment : mRecsData.mEquipmentLst) {
            if (!equipment.equipType.toRegulated(calculationModelEn)) {
                var fuel = equipment.fuel;
                if (fuel.id == 1 || fuel.id == 13) {
                    total += getEquipmentConsumption(equipment, false);
                }
            }
        }
        total += getTotalTIllumBaseConsumption();
        return total;
    }

    public double getNetElectricConsumption() {
        double vt = 0.0d;
        for (var item : mHeatingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mCoolingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mHwSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mPoolSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                vt += (double) item.get("consumption");
            }
        }

        // Equipment is read through mUnit.getRecsData() here, while the regulated totals read
        // mRecsData. Both paths require mUnit to be set.
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            if (equipment.fuel.id == 1 || equipment.fuel.id == 13) {
                vt += getEquipmentConsumption(equipment, false);
            }
        }

        vt += getTotalInternalIllumConsumption();

        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        // Exterior lighting counts toward net electricity only for calculation models strictly
        // between eDEC_2013 and eJUL_2021, compared by toValue(); both end models are excluded.
        if (calculationModelEn.toValue() > CalculationModelEn.eDEC_2013.toValue() &&
                calculationModelEn.toValue() < CalculationModelEn.eJUL_2021.toValue()) {
            vt += getExternalIlluminationInKW_S();
        }

        vt += getTotalTIllumBaseConsumption();

        // Renewable items with energyp "Electrica" and erentype 7 or 8 reduce net electricity. The
        // string compare is exact and case-sensitive, and a missing "energyp" key throws
        // NullPointerException.
        for (var item : mErenSystems) {
            String type = (String) item.get("energyp");
            int etype = (int) item.get("erentype");
            if (type.equals("Electrica") && etype == 7) {
                vt -= (double) item.get("consumption");
            }
            if (type.equals("Electrica") && etype == 8) {
                vt -= (double) item.get("consumption");
            }
        }

        return vt;
    }

    /**
     * Fossil fuel codes are 2 to 6 and 10 to 12, inclusive. Codes 7 to 9 and 14 to 19 fall in the
     * renewable ranges below.
     */
    public double getFossilFuelConsumption() {
        var vt = 0.0d;
        for (var item : mHeatingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 2 && fuelc <= 6) || (fuelc >= 10 && fuelc <= 12)) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mCoolingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 2 && fuelc <= 6) || (fuelc >= 10 && fuelc <= 12)) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mHwSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 2 && fuelc <= 6) || (fuelc >= 10 && fuelc <= 12)) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mPoolSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 2 && fuelc <= 6) || (fuelc >= 10 && fuelc <= 12)) {
                vt += (double) item.get("consumption");
            }
        }

        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            var fuelc = equipment.fuel.id;
            if ((fuelc >= 2 && fuelc <= 6) || (fuelc >= 10 && fuelc <= 12)) {
                vt += getEquipmentConsumption(equipment, false);
            }
        }
        return vt;
    }

    /**
     * Sums the per-fuel system consumption over every fuel in the project's fuel list. If a fuel
     * id appears twice, it is counted twice.
     */
    public double getTotalEnergyConsumptionIncludingDefault() {
        var project = mUnit.getProject();

        // Sumar el consumo de cada combustible del proyecto
        double total = 0d;
        for (var fuel : project.getFuelLst()) {
            total = total + getSystemsEnergyConsumptionForFuel(fuel.id);
        }
        return total;
    }

    public double getThermalSolarConsumption() {
        double vt = 0.0d;
        for (var item : mErenSystems) {
            int fuelc = (int) item.get("fuelcode");
            int enertype = (int) item.get("erentype");
            // Thermal solar is fuel 17 with any erentype except 4, 6, 7 and 8. Types 6, 7 and 8
            // are counted as photovoltaic in getSolarElectricConsumption, so no item is counted in
            // both.
            if (fuelc == 17 && enertype != 4 && enertype != 6 && enertype != 7 && enertype != 8) {
                vt += (double) item.get("consumption");
            }
        }
        return vt;
    }

    public double getSolarElectricConsumption() {
        double vt = 0.0d;
        for (var item : mErenSystems) {
            int fuelc = (int) item.get("fuelcode");
            int enertype = (int) item.get("erentype");
            if (fuelc == 17 && (enertype == 6 || enertype == 7 || enertype == 8)) {
                vt += (double) item.get("consumption");
            }
        }
        // Any fuel-17 equipment counts as photovoltaic here, whether regulated or not.
        // getSolarElectricSConsumption and getSolarElectricTConsumption split it by toRegulated.
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            var fuelc = equipment.fuel.id;
            if (fuelc == 17) {
                vt += getEquipmentConsumption(equipment, false);
            }
        }
        return vt;
    }

    public double getExternalUseElectricalProduction() {
        double res = 0.0;
        for (var item : mErenSystems) {
            int enertype = (int) item.get("erentype");
            String energyStr = (String) item.get("energyp");
            // The exported share is read from "consumption_export", not "consumption", and only
            // for erentype 6.
            if (energyStr.equals("Electrica") && enertype == 6) {
                res += (double) item.get("consumption_export");
            }
        }
        return res;
    }

    public double getSolarElectricSConsumption() {
        double vt = 0.0d;
        for (var item : mErenSystems) {
            var fuelc = (int) item.get("fuelcode");
            var enertype = (int) item.get("erentype");
            // Erentype 7 is the S photovoltaic share and 8 is the T share. They match the two
            // types subtracted in getNetElectricConsumption.
            if (fuelc == Fuel.SOLAR && enertype == 7) {
                vt += (double) item.get("consumption");
            }
        }
        mUnit.getProject();
        var calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            if (equipment.equipType.toRegulated(calculationModelEn)) {
                var fuelc = equipment.fuel.id;
                if (fuelc == Fuel.SOLAR) {
                    vt += getEquipmentConsumption(equipment, false);
                }
            }
        }
        return vt;
    }

    public double getSolarElectricTConsumption() {
        var vt = 0.0d;
        for (var item : mErenSystems) {
            var fuelc = (int) item.get("fuelcode");
            var enertype = (int) item.get("erentype");
            if (fuelc == Fuel.SOLAR && enertype == 8) {
                vt += (double) item.get("consumption");
            }
        }

        mUnit.getProject();
        var calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            if (!equipment.equipType.toRegulated(calculationModelEn)) {
                var fuelc = equipment.fuel.id;
                if (fuelc == Fuel.SOLAR) {
                    vt += getEquipmentConsumption(equipment, false);
                }
            }
        }
        return vt;
    }

    public double getOtherRenEnerConsumption() {
        var vt = 0.0d;
        // Buscar en los otros sistemas de calefaccion
        for (var item : mHeatingSystems) {
            int fuelc = (int) item.get("fuelcode");
            // Heating selects renewables through Fuel constants, while the other loops use literal
            // codes 7 to 9 and 14 to 19. In every loop, code 17 is left out because solar is
            // counted separately.
            if ((fuelc >= Fuel.WOOD && fuelc <= Fuel.PELLETS)
                    || (fuelc >= Fuel.BIOMASS_SOLID && fuelc <= Fuel.HYDRIC && fuelc != Fuel.SOLAR)) {
                vt = vt + (double) item.get("consumption");
            }
        }

        // Buscar en los otros sistemas de refrigeracion
        for (var item : mCoolingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("consumption");
                }
            }
        }

        // Buscar en los equipos de agua caliente
        for (var item : mHwSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("consumption");
                }
            }
        }

        // Buscar en los equipos de la piscina
        for (var item : mPoolSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("consumption");
                }
            }
        }

        // Buscar en sistemas de energias renovables
        for (var item : mErenSystems) {
            int fuelc = (int) item.get("fuelcode");

            // From renewable items, only fuel codes 18 and 19 are added here. Other renewable
            // fuels reach this total through the heat pump terms below or through the solar
            // getters.
            if (fuelc == 18 || fuelc == 19) {
                vt = vt + (double) item.get("consumption");
            }
        }

        // Buscar en los equipos
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            var fuelc = equipment.fuel.id;
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + getEquipmentConsumption(equipment, false);
                }
            }
        }

        // Agregar resultados de los cálculos de bomba de calor
        vt += getHeatPumpAerothermalTotalEnergyConsumption();
        vt += getHeatPumpGeothermalTotalEnergyConsumption();
        return vt;
    }

    public double getTotalErenResult() {
        double vt = 0.0d;
        for (var item : mHeatingSystems) {
            var fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("result");
                }
            }
        }

        // Buscar en los sistemas de refrigeracion
        for (var item : mCoolingSystems) {
            var fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("result");
                }
            }
        }

        // Buscar en los equipos de agua caliente
        for (var item : mHwSystems) {
            var fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("result");
                }
            }
        }

        // Buscar en los equipos de la piscina
        for (var item : mPoolSystems) {
            var fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("result");
                }
            }
        }

        // Buscar en los sistemas de energia renovable
        for (var item : mErenSystems) {
            var fuelc = (int) item.get("fuelcode");

            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("result");
                }
            }
            // For renewable items, electric fuel codes 1 and 13 also add their "result", in
            // addition to the non-solar renewable codes.
            if (fuelc == 1 || fuelc == 13) {
                vt = vt + (double) item.get("result");
            }
        }

        // Buscar en los equipos
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            var fuelc = equipment.fuel.id;
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + getEquipmentResult(equipment, false);
                }
            }
        }

        // Agregar la energia termosolar
        double fpu_elect = getElectricityFpu();
        vt = vt + (getThermalSolarConsumption() * 1d);

        // Agregar la energia fotovoltaica
        vt = vt + (getSolarElectricConsumption() * fpu_elect);
        return vt;
    }

    public double getTotalErenExp() {
        double vt = 0.0d;

        for (var item : mErenSystems) {
            var fuelc = (int) item.get("fuelcode");
            var enertype = (int) item.get("erentype");
            // Only fuel 17 items with erentype 6 count toward the exported renewable total.
            if (fuelc == 17 && enertype == 6) {
                vt += (double) item.get("consumption");
            }
        }
        return vt;
    }

    public double getTotalErenSResult() {
        double vt = 0.0d;

        // Buscar en sistemas de energias renovables
        for (var item : mErenSystems) {
            var fuelc = (int) item.get("fuelcode");
            var enertype = (int) item.get("erentype");
            // Erentype 6 is skipped before any fuel test, so its results never reach the S
            // renewable total, whatever the fuel code.
            if (enertype == 6) {
                continue;
            }
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    var val = (double) item.get("result");
                    vt += val;
                }
            }
            if (fuelc == 1 || fuelc == 13) {
                var val = (double) item.get("result");
                vt += val;
            }
        }

        // Buscar en los equipos
        mUnit.getProject();
        var calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            // Only regulated equipment enters the S result. Photovoltaic is taken from the S-only
            // consumption, so erentype 8 and non-regulated solar equipment are left out.
            if (equipment.equipType.toRegulated(calculationModelEn)) {
                var fuelc = equipment.fuel.id;
                if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                    if (fuelc != 17) {
                        vt += getEquipmentResult(equipment, false);
                    }
                }
            }
        }

        // Agregar la energia termosolar
        double fpu_elect = getElectricityFpu();
        vt = vt + (getThermalSolarConsumption() * 1d);

        // Agregar la energia fotovoltaica
        vt = vt + (getSolarElectricSConsumption() * fpu_elect);
        return vt;
    }
}
