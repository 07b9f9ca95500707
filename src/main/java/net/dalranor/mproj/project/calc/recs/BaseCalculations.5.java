package net.dalranor.mproj.project.calc.recs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.DMath;

/**
 * Turns the unit's technical systems into per-system record maps (heating, cooling, hot water,
 * pool) and renewable energy entries (mErenSystems). Each record holds the actual and reference
 * consumption, the primary energy result and the CO2 value. Numeric results are stored as boxed
 * doubles in the maps.
 */
public class BaseCalculations {

    /**
     * These lists are only appended to, never cleared in the code shown, so each call to
     * createSystems adds its records after any existing ones.
     */
    public final List<Map<String, Object>> mHwSystems = new ArrayList<>();
    public final List<Map<String, Object>> mHeatingSystems = new ArrayList<>();
    public final List<Map<String, Object>> mCoolingSystems = new ArrayList<>();
    public final List<Map<String, Object>> mErenSystems = new ArrayList<>();
    public final List<Map<String, Object>> mPoolSystems = new ArrayList<>();

    /**
     * Sum of heat-pump renewable energy counted by createSystems. It is reset to 0 at the start of
     * each run.
     */
    private double mAditionalIEEs = 0;
    private Unit mUnit = null;

    // Builds the heating, cooling, hot water and pool system records and their renewable energy entries,
    // adding default systems for any uncovered share of the needs.
    private void createSystems() {
        // Reset so repeated runs do not carry heat-pump renewable energy over from an earlier run.
        // The record lists are not reset here.
        mAditionalIEEs = 0;

        // A zero area is replaced by 1 so every per-area division below stays finite. Per-area
        // values then equal the totals; for example, a need of 500 gives 500 per unit of area.
        double Ap = mUnit.getRecsData().getAp(true); //without common areas

        if (Ap == 0)
            Ap = 1;

        // Heating:

        double heatingNecc = getHeatingNecc();
        // Zero needs are replaced by 1 so that heating_sfactor and the solar fractions never
        // divide by zero. A unit with no heating need therefore gets a nominal need of 1.
        if (heatingNecc == 0)
            heatingNecc = 1;

        double heatingNeccRef = getRefHeatingNecc();
        if (heatingNeccRef == 0)
            heatingNeccRef = 1;

        double coolingNecc = getCoolingNecc();
        if (coolingNecc == 0)
            coolingNecc = 1;
        double coolingNeccRef = getRefCoolingNecc();
        if (coolingNeccRef == 0)
            coolingNeccRef = 1;

        double poolHeatingNeccFrac = 0;
        double poolHeatingNeccFracRef = 0;

        // Per-area needs. nic and nvc are the actual values, ni and nv the reference values. For
        // example, a heating need of 12000 over Ap 100 gives nic 120.
        double nic = heatingNecc / Ap;
        double ni = heatingNeccRef / Ap;
        double nvc = coolingNecc / Ap;
        double nv = coolingNeccRef / Ap;
        double qaap = getQa() / Ap;
        // Hot water uses the same per-area need for the actual and the reference calculation.
        double qaapref = qaap;

        // Running counters that give each record its "number". Heating and pool records share
        // last_ac_heating.
        double last_ac_heating = 0;
        double last_ac_cooling = 0;
        double last_hw_system = 0;

        //control the total percent satisfied
        double total_perc_heating = 0;
        double total_perc_cooling = 0;
        double total_perc_hw = 0;

        double total_perc_heatingref = 0;
        double total_perc_coolingref = 0;
        double total_perc_hwref = 0;


        List<TechnicalSystem> tsystems = mUnit.getTechnicalSystemLst();

        double heating_sfactor = 1; //default
        // Supply factors above 1 are capped, so the excess factor can only shrink a system's
        // share, never enlarge it.
        double heating_exceess_factor = TechnicSystemData.heatingSupplyFactor(mUnit, null, null);

        if (heating_exceess_factor > 1)
            heating_exceess_factor = 1;

        double cooling_excess_factor = TechnicSystemData.coolingSupplyFactor(mUnit, null, null);

        if (cooling_excess_factor > 1)
            cooling_excess_factor = 1;


        // Calculate the sat through the solar contributions

        double total_heating_eren = 0;

        //we must find all solar system that makes heating
        for (TechnicalSystem tsys : tsystems) {
            for (TechnicalSystemInt stsys : tsys.getSystemLst()) {
                if (stsys.getSystemType() == TechnicalSystemTypeEn.eSOLAR) {

                    SolarTSystem solar = (SolarTSystem) stsys;

                    if (solar.isMakesHeating()) {
                        total_heating_eren += solar.getHeatingEsolar();
                    }

                }
            }


        }

        double totalEnerHW = mUnit.getYearlyHotWaterEnergyNecc(false);
        // Equal to heatingNecc, because nic was derived as heatingNecc / Ap. It is never zero
        // after the substitution above.
        double totalEnerHeating = nic * Ap;

        // Fraction of the heating need left after solar heating. For example, solar 3000 against a
        // need of 12000 gives 1 - 0.25 = 0.75. Air-conditioning heating shares are multiplied by
        // this value, so solar and AC shares together sum to at most the requested total.
        heating_sfactor = 1 - (total_heating_eren / totalEnerHeating);


        // Calculate Heating and hot water systems


        for (TechnicalSystem tsys : tsystems) {

            for (TechnicalSystemInt stsys : tsys.getSystemLst()) {
                // Heating and cooling systems are handled in the else branch.
                if (stsys.getSystemType() != TechnicalSystemTypeEn.eHEATING &&
                        stsys.getSystemType() != TechnicalSystemTypeEn.eCOOLING) {
                    if (stsys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER) {

                        CHotWaterTSystem system = (CHotWaterTSystem) stsys;

                        double fpu = tsys.getFpu();
                        // The last flag selects the actual fraction (true) or the reference
                        // fraction (false) for this hot water system.
                        double meet = TechnicSystemData.getHotWaterFractionForSystem(system, mUnit, false, true);
                        double meetref = TechnicSystemData.getHotWaterFractionForSystem(system, mUnit, false, false);


                        // If the total is above 100% then limit in 100%
                        if (total_perc_hw > 1) {
                            meet = 1 - total_perc_hw; //can be negative
                            total_perc_hw = 1;
                        }

                        if (total_perc_hwref > 1) {
                            meetref = 1 - total_perc_hwref;
                            total_perc_hwref = 1;
                        }

                        total_perc_hw += meet;
                        total_perc_hwref += meetref;

                        // Stored as a double, so "number" holds values such as 1.0 and 2.0.
                        last_hw_system++;

                        double seff = system.getCorrectedEfficiency() / 100.0;

                        // A non-positive efficiency is replaced by a tiny value so the division
                        // below stays finite. The resulting consumption is then very large.
                        if (seff <= 0)
                            seff = 0.0001;

                        // Worked example: meet 0.6, qaap 20, Ap 100 and seff 0.9 give cons =
                        // 0.6*20*100/0.9 ≈ 1333.3.
                        double cons = meet * qaap * Ap / seff;
                        double result = cons * fpu;

                        boolean heatPumpWithEren = false;
                        boolean aerothermalHeatPump = false;
                        boolean geothermalHeatPump = false;


                        // Read before the heat-pump check, which may zero it.
                        double eren = system.getEren();

                        //only the heat pumps save the values in the system for the geothermal energy, let's check if the user marked aerothermal energy in the system
                        if (system.m_globalSystem.getSystemType() <= 13)
                            if (system.getUseHeatPumpEren()) {
                                heatPumpWithEren = true;
                                aerothermalHeatPump = true;
                            } else
                                eren = 0;

                        // System Characteristics according to the system "type" (including fuel)
                        double effref = ProjectData.getHWRefYield(tsys.getSystemType(), tsys.getFuel());

                        // A zero reference yield occurs for a fuel and system combination with no
                        // table value. The tiny value keeps consref finite.
                        if (effref == 0) //incompatibilities between fuels and systems
                            effref = 0.0001;

                        double consref = meetref * qaapref * Ap / effref;
                        double resultref = consref * fpu;

                        // System Characteristics according to the system power (including fuel)
                        double minEffSystem = ProjectData.getHWMinYield(tsys.getSystemType(), tsys.getFuel(), system.getPowerOutput());

                        Map<String, Object> ctsys = new HashMap<>();
                        ctsys.put("name", tsys.getName());
                        ctsys.put("useref", true);
                        ctsys.put("number", last_hw_system);
                        ctsys.put("isdefaultsys", false);
                        ctsys.put("name", tsys.getName());
                        ctsys.put("fuel", tsys.getFuel().name);
                        ctsys.put("fuelcode", tsys.getFuel().id);
                        ctsys.put("fa", meet);
                        ctsys.put("faref", meetref);
                        ctsys.put("eff", seff); //actual eff
                        ctsys.put("effref", effref); //minimum eff for the system type and fuel
                        ctsys.put("syseffref", minEffSystem); //minimum eff for the system type and nominal power
                        ctsys.put("fpu", fpu);
                        ctsys.put("consumption", cons);
                        ctsys.put("consumptionref", consref);
                        ctsys.put("result", result);
                        ctsys.put("resultref", resultref);
                        // CO2 is the primary energy result divided by 1000 times the system's
                        // factor. For example, result 2000 with a factor of 0.2 gives 0.4.
                        ctsys.put("co2", (result / 1000) * tsys.getFco2());


                        mHwSystems.add(ctsys);


                        //for the heat pumps we must add the aerothermal energy to the total energy production of the project to subtract from the final energy used sum.
                        if (heatPumpWithEren)
                            mAditionalIEEs += eren;

                        // also add to the List of Eren
                        if (eren > 0) {

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            //for the heat pumps the f.p.u is always = 1
                            if (heatPumpWithEren)
                                fpu = 1;

                            result = eren * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Térmica AQS");
                            rens.put("erentype", 1); // eren for hot water
                            rens.put("f", meet);
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("result", result);
                            rens.put("consumption", cons);
                            rens.put("co2", 0.0); // No CO2 Emissions cause is Eren
                            rens.put("isHeatPump", heatPumpWithEren);
                            rens.put("isAerothermalHeatPump", aerothermalHeatPump);
                            rens.put("isGeothermalHeatPump", geothermalHeatPump);

                            mErenSystems.add(rens);
                        }


                    } else if (stsys.getSystemType() == TechnicalSystemTypeEn.eSOLAR) { //solar
                        SolarTSystem system = (SolarTSystem) stsys;


                        //one solar system may serve hot water, heating and pool at the same time
                        if (system.isMakesHotWater()) {

                            // Solar hot water fraction is its energy over the yearly hot water
                            // need. It stays 0 when there is no need, to avoid dividing by zero.
                            // For example, 1500 over 3000 gives 0.5.
                            double eren = system.gethWEsolar();
                            double meet = 0;

                            if (totalEnerHW > 0)
                                meet = eren / totalEnerHW;


                            double seff = 1;
                            double effref = -1;
                            double fpu = 1;
                            double cons = 0;
                            double consref = 0;
                            double result = eren * fpu;
                            double resultref = 0;

                            // Only the actual hot water total is raised. The reference total is
                            // not, so the default system still covers the full reference need.
                            total_perc_hw += meet;

                            Map<String, Object> ctsys = new HashMap<>();
                            ctsys.put("name", tsys.getName());
                            // Solar records are not used in the reference side. faref and effref
                            // are -1 markers and consref is 0.
                            ctsys.put("useref", false);
                            ctsys.put("number", last_hw_system);
                            ctsys.put("isdefaultsys", false);
                            ctsys.put("name", tsys.getName());
                            ctsys.put("fuel", tsys.getFuel().name);
                            ctsys.put("fuelcode", tsys.getFuel().id);
                            ctsys.put("fa", meet);
                            ctsys.put("faref", -1);
                            ctsys.put("eff", seff); //actual eff
                            ctsys.put("effref", effref); //Doesn't have
                            ctsys.put("fpu", fpu);
                            ctsys.put("consumption", cons);
                            ctsys.put("consumptionref", consref);
                            ctsys.put("result", result);
                            ctsys.put("resultref", resultref);
                            ctsys.put("co2", (result / 1000) * tsys.getFco2());
                            ctsys.put("eren", eren);

                            mHwSystems.add(ctsys);


                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            // For solar entries, result is the per-area renewable energy times fpu
                            // 1.
                            result = eren_ap * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Térmica AQS");
                            rens.put("erentype", 1); // eren for hot water
                            rens.put("f", meet);
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", eren);
                            rens.put("result", result);
                            rens.put("co2", (result / 1000) * tsys.getFco2());
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);

                        }

                        if (system.isMakesHeating()) {

                            double eren = system.getHeatingEsolar();
                            // totalEnerHeating is never zero, so this division is always defined.
                            double meet = eren / totalEnerHeating;

                            double seff = 1;
                            double effref = -1;
                            double fpu = 1;
                            double consref = 0;
                            double resultref = 0;

                            // Solar heating counts only toward the actual heating total. The
                            // reference total is built from air-conditioning shares before the
                            // solar reduction.
                            total_perc_heating += meet;

                            double cons = 0;
                            double result = cons * fpu;

                            Map<String, Object> ctsys = new HashMap<>();
                            ctsys.put("name", tsys.getName());
                            ctsys.put("useref", false);
                            ctsys.put("number", last_ac_heating);
                            ctsys.put("isdefaultsys", false);
                            ctsys.put("name", tsys.getName());
                            ctsys.put("fuel", tsys.getFuel().name);
                            ctsys.put("fuelcode", tsys.getFuel().id);
                            ctsys.put("fi", meet);
                            ctsys.put("firef", -1);
                            ctsys.put("eff", seff);//always 1 cause of eren
                            ctsys.put("effref", effref);
                            ctsys.put("fpu", fpu);
                            ctsys.put("consumption", cons);
                            ctsys.put("consumptionref", consref);
                            ctsys.put("result", result);
                            ctsys.put("resultref", resultref);
                            ctsys.put("co2", (result / 1000) * tsys.getFco2());
                            ctsys.put("eren", eren);

                            mHeatingSystems.add(ctsys);

                            // Also add to the List of Eren
                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            result = eren_ap * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Térmica Aquecimento");
                            rens.put("erentype", 2); // eren for heating
                            rens.put("f", meet);
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", eren);
                            rens.put("result", result);
                            rens.put("co2", (result / 1000) * tsys.getFco2());
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);

                        }

                        //check for system that makes the pool
                        if (system.isMakesPool()) {

                            double eren = system.getPoolEsolar();
                            // The pool fraction comes from the solar pool fulfilment, not from the
                            // energy ratio used for hot water and heating.
                            double meet = TechnicSystemData.getPoolSolarFulfill(mUnit, system);

                            double seff = 1;
                            double effref = -1;
                            double fpu = 1;
                            double consref = 0;
                            double resultref = 0;

                            // Solar pool fractions raise only the actual pool total.
                            // poolHeatingNeccFracRef is fed by pool heating systems alone.
                            poolHeatingNeccFrac += meet;

                            double cons = 0;
                            double result = cons * fpu;

                            Map<String, Object> ctsys = new HashMap<>();
                            ctsys.put("name", tsys.getName());
                            ctsys.put("useref", false);
                            ctsys.put("number", last_ac_heating);
                            ctsys.put("isdefaultsys", false);
                            ctsys.put("name", tsys.getName());
                            ctsys.put("fuel", tsys.getFuel().name);
                            ctsys.put("fuelcode", tsys.getFuel().id);
                            ctsys.put("fi", meet);
                            ctsys.put("firef", -1);
                            ctsys.put("eff", seff);//always 1 cause of eren
                            ctsys.put("effref", effref);
                            ctsys.put("fpu", fpu);
                            ctsys.put("consumption", cons);
                            ctsys.put("consumptionref", consref);
                            ctsys.put("result", result);
                            ctsys.put("resultref", resultref);
                            ctsys.put("co2", (result / 1000) * tsys.getFco2());
                            ctsys.put("eren", eren);

                            mPoolSystems.add(ctsys);


                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            result = eren_ap * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Piscina");
                            rens.put("erentype", 5); // eren for pool
                            rens.put("f", meet);
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", eren);
                            rens.put("result", result);
                            rens.put("co2", (result / 1000) * tsys.getFco2());
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);

                        }

                    } else if (stsys.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY) { //ELECTRICITY

                        ElectricProductionTSystem system = (ElectricProductionTSystem) stsys;

                        // One electricity factor is used for all three production entries of this
                        // system.
                        double fpu_elect = getElectricityFpu();

                        // exported production
                        if (system.getExportEren() > 0) {
                            Map<String, Object> rens = new HashMap<>();

                            double eren = system.getExportEren();

                            // The exported entry also includes the type T self-consumption.
                            // "consumption_export" keeps the export value on its own.
                            eren = eren + system.getTypeTEren();

                            double eren_ap = eren / Ap;
                            double result = eren_ap * fpu_elect;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Electrica");
                            rens.put("erentype", 6); // eren of exported production

                            // Electricity entries have no need fraction, so "f" holds the text "-"
                            // instead of a number. Readers of this key must accept both types.
                            rens.put("f", "-");
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu_elect);
                            rens.put("consumption", eren);
                            rens.put("consumption_export", system.getExportEren());
                            rens.put("result", result);
                            rens.put("co2", 0.0d); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);
                        }


                        // self consumption, type S

                        if (system.getTypeSEren() > 0) {
                            Map<String, Object> rens = new HashMap<>();

                            double eren = system.getTypeSEren();
                            double eren_ap = eren / Ap;
                            double result = eren_ap * fpu_elect;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Electrica");
                            rens.put("erentype", 7);

                            rens.put("f", "-");
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu_elect);
                            rens.put("consumption", eren);
                            rens.put("result", result);
                            rens.put("co2", 0.0); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);
                        }


                        // self consumption, type T

                        if (system.getTypeTEren() > 0) {
                            Map<String, Object> rens = new HashMap<>();

                            double eren = system.getTypeTEren();
                            double eren_ap = eren / Ap;
                            double result = eren_ap * fpu_elect;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Electrica");
                            rens.put("erentype", 8);

                            rens.put("f", "-");
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu_elect);
                            rens.put("consumption", eren);
                            rens.put("result", result);
                            rens.put("co2", 0.0); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);
                        }

                    } else if (stsys.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING) {

                        PoolHeatingTSystem system = (PoolHeatingTSystem) stsys;


                        // Pool Heating


                        double fpu = tsys.getFpu();

                        boolean heatPumpWithEren = false;
                        boolean aerothermalHeatPump = false;
                        boolean geothermalHeatPump = false;


                        // Same heat-pump rule as for hot water: for type codes up to 13 without
                        // the flag, eren is dropped.
                        double eren = system.getEren();

                        //only the heat pumps save the values in the system for the geothermal energy, let's check if the user marked aerothermal energy in the system
                        if (system.globalSystem().getSystemType() <= 13)
                            if (system.m_useHeatPumpEren) {
                                heatPumpWithEren = true;
                                aerothermalHeatPump = true;
                            } else
                                eren = 0;


                        double effref = ProjectData.getHWRefYield(tsys.getSystemType(), tsys.getFuel());


                        // Pool consumption comes directly from the system, not from a fraction of
                        // the need as for hot water.
                        double cons = system.getEnergyConsumption();

                        // Corrected fractions are summed to decide whether a default pool system
                        // is needed.
                        poolHeatingNeccFrac += system.getCorrectedFulfillNecc();

                        double refFraction = system.getCorrectedReferenceFulfillNecc();

                        poolHeatingNeccFracRef += refFraction;


                        // The reference consumption uses the reference fraction of the pool energy
                        // over the hot water reference yield for this system type and fuel.
                        double consref = (mUnit.getPoolHotWaterEnergy() * refFraction) / effref;

                        double result = cons * fpu;
                        double resultref = consref * fpu;

                        Map<String, Object> htsys = new HashMap<>();
                        htsys.put("name", tsys.getName());
                        htsys.put("useref", true);
                        htsys.put("number", last_ac_heating);
                        htsys.put("isdefaultsys", false);
                        htsys.put("name", tsys.getName());
                        htsys.put("fuel", tsys.getFuel().name);
                        htsys.put("fuelcode", tsys.getFuel().id);
                        // Both "fi" and "firef" show the same need portion for pool heating
                        // systems.
                        htsys.put("fi", system.m_neccPortion);
                        htsys.put("firef", system.m_neccPortion);
                        htsys.put("eff", (system.getCorrectedEfficiency() / 100.0));
                        htsys.put("effref", effref);
                        htsys.put("fpu", fpu);
                        htsys.put("consumption", cons);
                        htsys.put("consumptionref", consref);
                        htsys.put("result", result);
                        htsys.put("resultref", resultref);
                        htsys.put("co2", (result / 1000) * tsys.getFco2());

                        mPoolSystems.add(htsys);


                        //for the heat pumps we must add the aerothermal/geothermal energy to the total energy production of the system to subtract from the final energy used sum.
                        if (heatPumpWithEren)
                            mAditionalIEEs += eren;


                        // also add to the List of Eren
                        if (eren > 0) {

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            //for the heat pumps the f.p.u is always = 1
                            if (heatPumpWithEren)
                                fpu = 1;


                            result = eren * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Piscina");
                            rens.put("erentype", 5); // eren for pool_heating
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("f", system.m_neccPortion);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            // This pool renewable entry reports the system's consumption, while
                            // the solar pool entry reports eren.
                            rens.put("consumption", cons);
                            rens.put("result", result);
                            rens.put("co2", 0.0); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", heatPumpWithEren);
                            rens.put("isAerothermalHeatPump", aerothermalHeatPump);
                            rens.put("isGeothermalHeatPump", geothermalHeatPump);

                            mErenSystems.add(rens);
                        }


                    }


                } else { //cooling or heating

                    // Everything in this branch is a heating or cooling subsystem and is cast to
                    // the air-conditioning type.
                    AirConditioningTSystem system = (AirConditioningTSystem) stsys;

                    //area percentage of the global conditioned area (cooled or heated)
                    double area_percent = 0;

                    // For a limited influence area, the share is that area over Ap, rounded to 3
                    // decimals and capped at 1. For example, 45.6 / 120 gives 0.38.
                    if (!system.isAllAreaOfInfluence()) {
                        double inf_area = system.getInfluenceArea();
                        area_percent = inf_area / Ap;

                        area_percent = DMath.roundf(area_percent, 3);

                        if (area_percent > 1)
                            area_percent = 1;
                    }

                    if (system.isMakesHeating()) {

                        double fpu = tsys.getFpu();

                        last_ac_heating++;

                        // Systems covering the whole area use their configured percentage instead
                        // of the area ratio.
                        if (system.isAllAreaOfInfluence())
                            area_percent = (double) system.getHeatingPercentage() / 100;

                        // apply the excess factor if any
                        area_percent = area_percent * heating_exceess_factor;

                        // The reference total is taken before the solar reduction, so the
                        // reference side ignores solar heating.
                        total_perc_heatingref += area_percent;

                        // reduce the share by the part already covered by solar heating
                        area_percent = area_percent * heating_sfactor;

                        total_perc_heating += area_percent;

                        // Only exactly zero is guarded here, unlike the hot water branch, which
                        // also guards negative values.
                        double seff = system.getCorrectedHeatingEfficiency() / 100.0;

                        if (seff == 0)
                            seff = 0.0001;


                        // System Characteristics according to the system "type" (including fuel)

                        double effref = ProjectData.getAirCondRefYield(tsys.getSystemType(), true, tsys.getFuel(), true);

                        // System Characteristics according to the system power (including fuel)
                        double minEffSystem = ProjectData.getRecsAirCondMinEffSystem(tsys.getSystemType(), true, tsys.getFuel(), system.getHeatingPowerOutput());


                        // Zero reference yields are replaced after minEffSystem is looked up. The
                        // guard affects only consref.
                        if (effref == 0)
                            effref = 0.0001;

                        // For example, share 0.375, nic 120, Ap 100 and seff 3 give cons = 1500.
                        double cons = (area_percent * nic * Ap) / seff;
                        double consref = (area_percent * ni * Ap) / effref;

                        double result = cons * fpu;
                        double resultref = consref * fpu;

                        // Renewable heating energy is derived from the actual per-area heating
                        // need.
                        double eren = system.getHeatingEren(nic);

                        boolean heatPumpWithEren = false;
                        boolean aerothermalHeatPump = false;
                        boolean geothermalHeatPump = false;

                        //only the heat pumps save the values in the system for the geothermal energy, let's check if the user marked aerothermal energy in the system
                        if (system.m_globalSystem.getSystemType() <= 13)
                            if (system.getUseHeatPumpHeatingEren()) {
                                heatPumpWithEren = true;
                                aerothermalHeatPump = true;
                            } else
                                eren = 0;


                        Map<String, Object> htsys = new HashMap<>();
                        htsys.put("name", tsys.getName());
                        htsys.put("useref", true);
                        htsys.put("number", last_ac_heating);
                        htsys.put("isdefaultsys", false);
                        htsys.put("name", tsys.getName());
                        htsys.put("fuel", tsys.getFuel().name);
                        htsys.put("fuelcode", tsys.getFuel().id);
                        htsys.put("fi", area_percent);
                        htsys.put("firef", area_percent / heating_sfactor); //show the original percentage selected
                        htsys.put("eff", seff); //actual eff
                        htsys.put("effref", effref); //minimum eff for the system type and fuel
                        htsys.put("syseffref", minEffSystem); //minimum eff for the system type and nominal power
                        htsys.put("fpu", fpu);
                        htsys.put("consumption", cons);
                        htsys.put("consumptionref", consref);
                        htsys.put("result", result);
                        htsys.put("resultref", resultref);
                        htsys.put("co2", (result / 1000) * tsys.getFco2());

                        mHeatingSystems.add(htsys);


                        //for the heat pumps we must add the aerothermal energy to the total energy production of the project to subtract from the final energy used sum.
                        if (heatPumpWithEren)
                            mAditionalIEEs += eren;

                        // also add to the List of Eren
                        if (eren > 0) {

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;


                            //for the heat pumps the f.p.u is always = 1
                            if (heatPumpWithEren)
                                fpu = 1;

                            result = eren * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Aquecimento");
                            rens.put("erentype", 2); // eren for heating
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("f", area_percent);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", cons);
                            rens.put("result", result);
                            rens.put("co2", 0.0); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", heatPumpWithEren);
                            rens.put("isAerothermalHeatPump", aerothermalHeatPump);
                            rens.put("isGeothermalHeatPump", geothermalHeatPump);

                            mErenSystems.add(rens);
                        }

                    }


                    if (system.isMakesCooling()) {

                        double fpu = tsys.getFpu();

                        last_ac_cooling++;

                        // area_percent may already have been replaced by the heating percentage.
                        // Whole-area systems overwrite it again with the cooling percentage.
                        if (system.isAllAreaOfInfluence())
                            area_percent = (double) system.getCoolingPercentage() / 100;

                        // apply the excess factor if any
                        area_percent = area_percent * cooling_excess_factor;


                        // There is no solar reduction for cooling, so the actual and reference
                        // totals grow equally.
                        total_perc_cooling += area_percent;
                        total_perc_coolingref += area_percent;

                        double seff = system.getCorrectedCoolingEfficiency() / 100.0;

                        if (seff == 0)
                            seff = 0.0001;


                        // System Characteristics according to the system "type" (including fuel)
                        double effref = ProjectData.getAirCondRefYield(tsys.getSystemType(), false, tsys.getFuel(), true);

                        // System Characteristics according to the system power (including fuel)
                        double minEffSystem = ProjectData.getRecsAirCondMinEffSystem(tsys.getSystemType(), false, tsys.getFuel(), system.getCoolingPowerOutput());


                        if (effref == 0)
                            effref = 0.0001;

                        double cons = (area_percent * nvc * Ap) / seff;
                        double consref = (area_percent * nv * Ap) / effref;

                        double result = cons * fpu;
                        double resultref = consref * fpu;

                        // Renewable cooling energy is derived from the actual per-area cooling
                        // need.
                        double eren = system.getCoolingEren(nvc);


                        boolean heatPumpWithEren = false;
                        boolean aerothermalHeatPump = false;
                        boolean geothermalHeatPump = false;

                        //only the heat pumps save the values in the system for the geothermal energy, let's check if the user marked aerothermal energy in the system
                        if (system.m_globalSystem.getSystemType() <= 13)
                            if (system.getUseHeatPumpCoolingEren()) {
                                heatPumpWithEren = true;
                                aerothermalHeatPump = true;
                            } else
                                eren = 0.00d;


                        Map<String, Object> ctsys = new HashMap<>();
                        ctsys.put("name", tsys.getName());
                        ctsys.put("useref", true);
                        ctsys.put("number", last_ac_cooling);
                        ctsys.put("isdefaultsys", false);
                        ctsys.put("name", tsys.getName());
                        ctsys.put("fuel", tsys.getFuel().name);
                        ctsys.put("fuelcode", tsys.getFuel().id);
                        ctsys.put("fv", area_percent);
                        ctsys.put("fvref", area_percent);
                        ctsys.put("eff", seff); //actual eff
                        ctsys.put("effref", effref); //minimum eff for the system type and fuel
                        ctsys.put("syseffref", minEffSystem); //minimum eff for the system type and nominal power
                        ctsys.put("fpu", fpu);
                        ctsys.put("consumption", cons);
                        ctsys.put("consumptionref", consref);
                        ctsys.put("result", result);
                        ctsys.put("resultref", resultref);
                        ctsys.put("co2", (result / 1000) * tsys.getFco2());

                        mCoolingSystems.add(ctsys);


                        //for the heat pumps we must add the aerothermal energy to the total energy production of the project to subtract from the final energy used sum.
                        if (heatPumpWithEren)
                            mAditionalIEEs += eren;

                        // also add to the List of Eren
                        if (eren > 0) {

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            //for the heat pumps the f.p.u is always = 1
                            if (heatPumpWithEren)
                                fpu = 1;


                            result = eren * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Arrefecimento");
                            rens.put("erentype", 3); // eren for cooling
                            rens.put("f", area_percent);
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", cons);
                            rens.put("result", result);
                            rens.put("co2", 0.0); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", heatPumpWithEren);
                            rens.put("isAerothermalHeatPump", aerothermalHeatPump);
                            rens.put("isGeothermalHeatPump", geothermalHeatPump);

                            mErenSystems.add(rens);
                        }

                    }

                }
            }

        }


        // verificar se falta energia para as necessidades de aquecimento e definir um sistema por defeito com o complemento
        if ((1 - total_perc_heating > 0.005) || (1 - total_perc_heatingref > 0.005)) {

            // The remainder can be negative when the assigned shares exceed 1, whenever the other
            // total triggers the default system.
            double dif = 1 - total_perc_heating; //missing percentage
            double difref = 1 - total_perc_heatingref;

            // Default electric heating efficiency: 2.8 under the 2013 calculation model, 3 under
            // any other model. The same value is used for eff and effref.
            double effref = 2.8;

            if (AddonsKernel.getCalculationMethod(mUnit) != CalculationModelEn.eDEC_2013) {
                effref = 3;
            }


            double fpu = getElectricityFpu();
            double fco2 = getElectricityFco2();

            // For example, dif 0.25, nic 120, Ap 100 and effref 3 give cons = 1000.
            double cons = (dif * nic * Ap) / effref;
            double consref = (difref * ni * Ap) / effref;


            double result = cons * fpu;
            double resultref = consref * fpu;


            Map<String, Object> htsys = new HashMap<>();
            htsys.put("name", "Sistema por defeito");
            htsys.put("useref", true);
            htsys.put("number", last_ac_heating);
            htsys.put("isdefaultsys", true);
            htsys.put("name", "Sistema de referência");
            htsys.put("fuel", "Electricidade");
            htsys.put("fuelcode", 1);
            htsys.put("fi", dif);
            htsys.put("firef", difref);
            htsys.put("eff", effref);
            htsys.put("effref", effref);
            htsys.put("fpu", fpu);
            htsys.put("consumption", cons);
            htsys.put("consumptionref", consref);
            htsys.put("result", result);
            htsys.put("resultref", resultref);
            htsys.put("co2", (result / 1000) * fco2);


            mHeatingSystems.add(htsys);

        }


        // verificar se falta energia para as necessidades de arrefecimento e definir um sistema por defeito com o complemento
        if ((1 - total_perc_cooling > 0.005) || (1 - total_perc_coolingref > 0.005)) {

            double dif = 1 - total_perc_cooling; //missing percentage
            double difref = 1 - total_perc_coolingref;


            double effref = 2.7;

            if (AddonsKernel.getCalculationMethod(mUnit) != CalculationModelEn.eDEC_2013) {
                effref = 2.9;
            }

            double fpu = getElectricityFpu();
            double fco2 = getElectricityFco2();

            double cons = (dif * nvc * Ap) / effref;
            double consref = (difref * nv * Ap) / effref;


            double result = cons * fpu;
            double resultref = consref * fpu;


            Map<String, Object> ctsys = new HashMap<>();
            ctsys.put("name", "Sistema por defeito");
            ctsys.put("useref", true);
            ctsys.put("number", last_ac_cooling);
            ctsys.put("isdefaultsys", true);
            ctsys.put("name", "Sistema de referência");
            ctsys.put("fuel", "Electricidade");
            ctsys.put("fuelcode", 1);
            ctsys.put("fv", dif);
            ctsys.put("fvref", difref);
            ctsys.put("eff", effref);
            ctsys.put("effref", effref);
            ctsys.put("fpu", fpu);
            ctsys.put("consumption", cons);
            ctsys.put("consumptionref", consref);
            ctsys.put("result", result);
            ctsys.put("resultref", resultref);
            ctsys.put("co2", (result / 1000) * fco2);


            mCoolingSystems.add(ctsys);

        }

        // verificar se falta energia para as necessidades de AQS e definir um sistema por defeito com o complemento
        if (qaap > 0.0 && (((1 - total_perc_hw) > 0.005) || ((1 - total_perc_hwref) > 0.005))) {

            double dif = 1 - total_perc_hw; //missing percentage
            double difref = 1 - total_perc_hwref;


            // -1 is the reference system code for the electric default. It becomes 14 when the
            // unit has a gas supply.
            int sref = -1; //default electricity
            double fpu = getElectricityFpu();
            double fco2 = getElectricityFco2();
            String fuelname = "Electricidade";
            Fuel fuel = new Fuel();
            fuel.id = 1; // default electricity

            Project project = Globals.coreWorker.getActiveProject();


            //with gas supply the default system uses gas
            if (mUnit.hasGasSupply()) {
                if (mUnit.getGasType() == NetworkGasTypeEn.GPL_NETWORK) {

                    fuel = project.getFuel(6);
                    fpu = getGasFpu(NetworkGasTypeEn.GPL_NETWORK);
                    fco2 = getGasFco2(NetworkGasTypeEn.GPL_NETWORK);
                    fuelname = "Gás (GPL Rede)";
                    // The id is written back after getFuel, so the record always carries 6, 5 or 3
                    // for the chosen gas.
                    fuel.id = 6;

                } else if (mUnit.getGasType() == NetworkGasTypeEn.GPL_BOTTLE) {

                    fuel = project.getFuel(5);
                    fpu = getGasFpu(NetworkGasTypeEn.GPL_BOTTLE);
                    fco2 = getGasFco2(NetworkGasTypeEn.GPL_BOTTLE);
                    fuelname = "Gás (GPL Garrafa)";
                    fuel.id = 5;

                } else { // NATURAL

                    fuel = project.getFuel(3);
                    fpu = getGasFpu(NetworkGasTypeEn.NATURAL);
                    fco2 = getGasFco2(NetworkGasTypeEn.NATURAL);
                    fuelname = "Gás (NAT)";
                    fuel.id = 3;

                }

                // System Reference for the gas system
                sref = 14;
            }

            // System Characteristics according to the system "type" (including fuel)

            double effcalc = ProjectData.getHWRefYield(sref, fuel);
            double effref = effcalc;


            // qaapref equals qaap, so only dif and difref separate the two consumptions.
            double cons = (dif * qaap * Ap) / effcalc;
            double consref = (difref * qaapref * Ap) / effref;


            double result = cons * fpu;
            double resultref = consref * fpu;


            Map<String, Object> ctsys = new HashMap<>();
            ctsys.put("name", "Sistema por defeito");
            ctsys.put("useref", true);
            ctsys.put("number", last_ac_cooling);
            ctsys.put("isdefaultsys", true);
            ctsys.put("name", "Sistema de referência");
            ctsys.put("fuel", fuelname);
            ctsys.put("fuelcode", fuel.id);
            ctsys.put("fa", dif);
            ctsys.put("faref", difref);
            ctsys.put("eff", effcalc);
            ctsys.put("effref", effref);
            ctsys.put("fpu", fpu);
            ctsys.put("consumption", cons);
            ctsys.put("consumptionref", consref);
            ctsys.put("result", result);
            ctsys.put("resultref", resultref);
            ctsys.put("co2", (result / 1000) * fco2);


            mHwSystems.add(ctsys);

        }

        // verificar se falta energia para as necessidades da piscina e definir um sistema por defeito com o complemento
        if (mUnit.getPoolHotWaterEnergy() > 0.0 && (((1 - poolHeatingNeccFrac) > 0.005) || ((1 - poolHeatingNeccFracRef) > 0.005))) {

            double dif = 1 - poolHeatingNeccFrac; //missing percentage
            double difref = 1 - poolHeatingNeccFracRef;

            int sref = -1; //default electricity
            double fpu = getElectricityFpu();
            double fco2 = getElectricityFco2();
            String fuelname = "Electricidade";
            Fuel fuel = new Fuel();
            fuel.id = 1; // default electricity

            Project project = Globals.coreWorker.getActiveProject();


            //with gas supply the default system uses gas
            if (mUnit.hasGasSupply()) {
                if (mUnit.getGasType() == NetworkGasTypeEn.GPL_NETWORK) {

                    fuel = project.getFuel(6);
                    fpu = getGasFpu(NetworkGasTypeEn.GPL_NETWORK);
                    fco2 = getGasFco2(NetworkGasTypeEn.GPL_NETWORK);
                    fuelname = "Gás (GPL Rede)";
                    fuel.id = 6;

                } else if (mUnit.getGasType() == NetworkGasTypeEn.GPL_BOTTLE) {

                    fuel = project.getFuel(5);
                    fpu = getGasFpu(NetworkGasTypeEn.GPL_BOTTLE);
                    fco2 = getGasFco2(NetworkGasTypeEn.GPL_BOTTLE);
                    fuelname = "Gás (GPL Garrafa)";
                    fuel.id = 5;

                } else { // NATURAL

                    fuel = project.getFuel(3);
                    fpu = getGasFpu(NetworkGasTypeEn.NATURAL);
                    fco2 = getGasFco2(NetworkGasTypeEn.NATURAL);
                    fuelname = "Gás (NAT)";
                    fuel.id = 3;

                }

                // System Reference
                sref = 14;
            }

            // System Characteristics according to the system "type" (including fuel)

            double effcalc = ProjectData.getHWRefYield(sref, fuel);
            double effref = effcalc;


            // Pool defaults work on the total pool energy, not on a per-area value, so Ap is not
            // involved.
            double cons = (dif * mUnit.getPoolHotWaterEnergy()) / effcalc;
            double consref = (difref * mUnit.getPoolHotWaterEnergy()) / effref;


            double result = cons * fpu;
            double resultref = consref * fpu;


            Map<String, Object> ctsys = new HashMap<>();
            ctsys.put("name", "Sistema por defeito");
            ctsys.put("useref", true);
            ctsys.put("number", last_ac_heating);
            ctsys.put("isdefaultsys", true);
            ctsys.put("name", "Sistema de referência");
            ctsys.put("fuel", fuelname);
            ctsys.put("fuelcode", fuel.id);
            ctsys.put("fa", dif);
            ctsys.put("faref", difref);
            ctsys.put("eff", effcalc);
            ctsys.put("effref", effref);
            ctsys.put("fpu", fpu);
            ctsys.put("consumption", cons);
            ctsys.put("consumptionref", consref);
            ctsys.put("result", result);
            ctsys.put("resultref", resultref);
            ctsys.put("co2", (result / 1000) * fco2);


            mPoolSystems.add(ctsys);

        }

    }

}
