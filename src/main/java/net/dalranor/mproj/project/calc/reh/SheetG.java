/*
 * Builds, for one unit, four lists of row maps: hot water, heating, cooling and renewable-energy
 * rows. Each row holds a per-m² primary-energy result, a reference result, fractions, efficiencies
 * and CO2, and the getters derive Ntc, Nt, electrical consumptions, performance values and
 * renewable fractions from these rows. setSheets must supply the E sheet under "FC.E" and the F
 * sheet under "FC.F" before createSheet runs, because nic, ni, nvc, nv and the summer delta are
 * read from them. createSheet fills the lists through createSystems, may rebuild them with heating
 * not considered, and finally reworks the electricity-production rows against the finished lists.
 * Getters that sum rows give meaningful values only after createSheet.
 */
package net.dalranor.mproj.project.calc.reh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.utils.DMath;

/**
 * Every row is a HashMap<String, Object>, and the getters cast values back with (double), (int),
 * (boolean) or (String). A value must therefore be stored under the boxed type its readers expect:
 * an Integer under "result" or "co2" would throw ClassCastException, and reading a missing key
 * through a primitive cast throws NullPointerException on unboxing.
 */
public class SheetG {
    /**
     * Hot water rows, with fractions under "fa" and "faref" plus "useref", which
     * getTotalRefHwSystems uses to skip solar and heat-pump renewable rows. No "result_no_delta"
     * is stored in these rows, so the hot water performance values read "result".
     */
    private final List<Map<String, Object>> mHwSystems = new ArrayList<>();
    /**
     * Heating rows, with fractions under "fi" and "firef". Every row built here carries
     * "result_no_delta" as well as "result", so the performance values stay independent of whether
     * heating is considered.
     */
    private final List<Map<String, Object>> mHeatingSystems = new ArrayList<>();
    /**
     * Cooling rows, with fractions under "fv" and "fvref". For a system row both hold the same
     * value, because cooling has no solar share to remove.
     */
    private final List<Map<String, Object>> mCoolingSystems = new ArrayList<>();
    /**
     * Renewable rows keyed by "Erentype": 1 from hot water branches, 2 heating, 3 cooling, 6
     * exported electricity and 7 internally used electricity. The totals treat types 5 and 6 as
     * not internally used. Type 7 rows alone carry per-use keys such as ErenHotWater, ErenHeating,
     * ErenCooling and ErenVentilation, each with a matching Frac key.
     */
    private final List<Map<String, Object>> mErenSystems = new ArrayList<>();

    private int mCalculationType = 0;

    /**
     * Once true, the flag stays true for the instance. createSystems sets it when the NZEB test
     * passes. After that, heating rows get a delta of 0 and "considered" false, so their result is
     * 0 while result_no_delta keeps the energy.
     */
    private boolean mNicForPrimaryEnergyNull = false;//heating left out of the rows

    /**
     * Null until setSheets is called. createSystems, getSummerDelta and isNicForPrimaryEnergyNull
     * call get on it, so running createSheet first throws NullPointerException. The values under
     * "FC.E" and "FC.F" are cast to SheetE and SheetF.
     */
    private Map<String, Object> mSheets = null;//hash with all sheets

    /**
     * Public and reassignable. Every calculation reads area, systems and project through this
     * reference at the time of the call.
     */
    public Unit mUnit = null;

    /**
     * Only stores the unit. setSheets and then createSheet must follow before any row total is
     * meaningful.
     */
    public SheetG(Unit aUnit) {
        mUnit = aUnit;
    }

    /**
     * Must run before createSheet. The map is kept as given rather than copied, so later changes
     * to it are seen by this sheet.
     */
    public void setSheets(Map<String, Object> aSheets) {
        mSheets = aSheets;
    }

    /**
     * Rows are appended on each call, so calling this twice on one instance duplicates every row.
     */
    public void createSheet(int aCalculationType) {
        mCalculationType = aCalculationType;

        // The first pass may set mNicForPrimaryEnergyNull itself when the test already passes at
        // its start. In that case the condition below is false and no rebuild happens.
        createSystems();
        // The NZEB test of existing buildings reads Nt and Ntc from the rows, so it can only pass
        // once they exist; then the rows are built again with heating not considered.
        if (!mNicForPrimaryEnergyNull && isNicForPrimaryEnergyNull()) {
            mNicForPrimaryEnergyNull = true;
            mHwSystems.clear();
            mHeatingSystems.clear();
            mCoolingSystems.clear();
            mErenSystems.clear();
            createSystems();
        }
        // Runs once on the final set of rows, after any rebuild, because it reads electric
        // consumptions and performance values from the finished lists. It reruns the NZEB test, so
        // a pass sets the heating delta of electricity production to 0.
        reviseElectricProductionSystems();

    }

    /**
     * Used as a divisor for the reference hot water volume, so a certified unit gets a larger
     * reference: 0.18 a day becomes 0.18 / 0.9 = 0.2.
     */
    public double getHydricEffFactor() {
        if (mUnit.isHydricCertification()) {
            return 0.9;
        }
        return 1.0;
    }

    /**
     * Temperature rise used by getQaRef. The call takes no unit argument, so the value does not
     * vary from one unit to another.
     */
    public double getDeltaT() {
        return ProjectData.getWaterDeltaT();
    }

    //mqs referencia m^3/dia
    public double getHotWaterNeccRef() {
        // Returns the unit's daily hot water volume divided by getHydricEffFactor. It equals the
        // raw volume when the unit has no hydric certification.
        double maqs = mUnit.getDailyHotWaterVolumeNecc(false, false);
        double hidrcCert = getHydricEffFactor();
        maqs /= hidrcCert;
        return maqs;//m^3/dia
    }

    /**
     * Reference hot water need per unit of area, used as qaapref in createSystems. An area of 0
     * gives Infinity or NaN rather than an exception, since this is double division.
     */
    public double getQaApRef() {
        double ap = mUnit.getArea();
        double res = getQaRef() / ap;
        return res;
    }

    /**
     * Multiplies the reference daily volume by 4187, by the temperature rise and by the days open,
     * then divides by 3.6e6. For 0.16 a day, a rise of 35 and 365 days this gives 0.16 × 4187 × 35
     * × 365 / 3.6e6 ≈ 2.38.
     */
    public double getQaRef() {
        double maqs = getHotWaterNeccRef();//m^3/dia
        double dt = getDeltaT();
        double ndays = mUnit.getNumberDaysOpen();
        double res = maqs * 4187. * dt * ndays / 3.6e6;
        return res;
    }

    //kWh/ano
    public double getQa() {
        // Same call and flag that createSystems uses for totalEnerHW. Hence getQa_Ap times area
        // equals that need, which makes solar row results equal to solar production per m².
        return mUnit.getYearlyHotWaterEnergyNecc(false);
    }

    //kWh/m2.ano
    public double getQa_Ap() {
        // Divides by area without a zero check. createSystems multiplies each hot water fraction
        // by this value to get per-m² results.
        double ap = mUnit.getArea();
        return getQa() / ap;
    }

    /**
     * Returns 1 unless the F sheet's solar factor usage is above its reference value, in which
     * case it returns 0. createSystems turns cooling off below 0.5 and multiplies cooling results
     * by this value. reviseElectricProductionSystems uses the same 0.5 test for the cooling share
     * of electricity production.
     */
    public double getSummerDelta() {
        double delta = 1;
        double etav = ((SheetF)mSheets.get("FC.F")).getSolarFactorUsage();
        double etavref = ((SheetF)mSheets.get("FC.F")).getRefSolarFactorUsage();
        if (etav > etavref) {//delta is for ventilation
            delta = 0;
        }
        return delta;
    }

    /**
     * Appends rows to the four lists in one pass over the unit's technical systems. A solar
     * pre-pass first measures solar production, so that solar coverage can be capped at the need
     * and removed from other heating fractions. The main loop then adds rows per subsystem,
     * reference-system rows fill whatever share of each need is left, and the pass ends by capping
     * internal electricity production. Fraction sums are kept separately for actual and reference
     * rows, because solar rows change only the actual share.
     */
    private void createSystems() {
        Project project = mUnit.getProject();

        boolean considerHeatingSystems = true;
        boolean considerCoolingSystems = true;

        //if summer delta (delta is for ventilation) is zero do not consider cooling systems
        if (getSummerDelta() < 0.5) {
            // With the summer delta at 0, every cooling row is marked not considered. Cooling
            // results are also multiplied by the delta itself, so they become 0 as well.
            considerCoolingSystems = false;
        }

        //primary energies for heating and cooling
        if (mNicForPrimaryEnergyNull || isNicForPrimaryEnergyNull()) {
            // On the rebuild the flag is already true, so the NZEB test is not evaluated again. On
            // the first pass it runs against the rows present before this pass.
            mNicForPrimaryEnergyNull = true;
            considerHeatingSystems = false;
        }

        // Read here only for the renewable cooling row of heat pumps, whose delta applies from the
        // eJUL_2021 model onward.
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);


        // nic and nvc drive the actual heating and cooling results, and ni and nv the reference
        // results. All four are per m² and are multiplied by fractions below.
        double nic = ((SheetE)mSheets.get("FC.E")).getNic();
        double nvc = ((SheetF)mSheets.get("FC.F")).getNvc();
        double ni = ((SheetE)mSheets.get("FC.E")).getNi();
        double nv = ((SheetF)mSheets.get("FC.F")).getNv();
        // Actual and reference hot water needs per m², later multiplied by each hot water system's
        // fraction.
        double qaap = getQa_Ap();
        double qaapref = getQaApRef();
        double ap = mUnit.getArea();

        // Row counters stored under "number". A heat pump's non-renewable and renewable rows share
        // one number, and solar and reference rows reuse the current value without incrementing
        // it.
        double last_ac_heating = 0;
        double last_ac_cooling = 0;
        double last_hw_system = 0;

        // Running sums of actual and reference fractions per need. After the main loop, a sum that
        // falls short of 1 by more than 0.005, on either side, gets a reference-system row for the
        // gap.
        double total_perc_heating = 0;
        double total_perc_cooling = 0;
        double total_perc_hw = 0;

        double total_perc_heatingref = 0;
        double total_perc_coolingref = 0;
        double total_perc_hwref = 0;

        List<TechnicalSystem> tsystems = mUnit.getTechnicalSystemLst();

        double heating_sfactor = 1.;
        // Both supply factors are capped at 1, so they can shrink a system's declared percentage
        // but never enlarge it.
        double heating_exceess_factor = TechnicSystemData.heatingSupplyFactor(mUnit, null, null);
        if (heating_exceess_factor > 1.) {
            heating_exceess_factor = 1.;
        }

        double cooling_excess_factor = TechnicSystemData.coolingSupplyFactor(mUnit, null, null);
        if (cooling_excess_factor > 1.) {
            cooling_excess_factor = 1.;
        }

        //checks solar heating and hot water profucers for needs, and solar generation
        double total_hwater_eren = 0;
        double total_heating_eren = 0;
        // Pre-pass over solar subsystems only. It sums yearly solar production for hot water and
        // for heating before any row is built, so the main loop can scale each solar row and
        // reduce the heating fractions of the other systems.
        for (TechnicalSystem tsys: tsystems) {
            for (TechnicalSystemInt stsys: tsys.getSystemLst()) {
                if (stsys.getSystemType() == TechnicalSystemTypeEn.eSOLAR) {
                    SolarTSystem solar = (SolarTSystem)stsys;
                    if (solar.isMakesHotWater()) {
                        total_hwater_eren += solar.gethWEsolar();//kWh/year
                    }
                    if (solar.isMakesHeating()) {
                        total_heating_eren += solar.getHeatingEsolar();//kWh/year
                    }
                }
            }
        }

        double solar_factor_hw = 1;
        double solar_factor_heating = 1;

        // Caps solar hot water at the need. With a need of 2000 and solar production of 2500,
        // solar_factor_hw becomes 0.8; each solar row is later scaled by it, so the solar rows
        // together cover exactly the need.
        double totalEnerHW = mUnit.getYearlyHotWaterEnergyNecc(false);
        if (total_hwater_eren > totalEnerHW) {
            solar_factor_hw = totalEnerHW / total_hwater_eren;
            total_hwater_eren = totalEnerHW;
        }

        // Same cap for heating, with the need taken as nic times area.
        double totalEnerHeating = nic * mUnit.getArea();
        if (total_heating_eren > totalEnerHeating) {
            solar_factor_heating = totalEnerHeating / total_heating_eren;
            total_heating_eren = totalEnerHeating;
        }

        // Share of the heating need left for non-solar systems. With a need of 10000 and 2000 of
        // solar heating it is 0.8, and each heating system's fraction is multiplied by it.
        heating_sfactor = 1 - total_heating_eren / totalEnerHeating;

        double totalEnerCooling = nvc * mUnit.getArea();

        //Main loop
        for (TechnicalSystem tsys: tsystems) {
            for (TechnicalSystemInt stsys: tsys.getSystemLst()) {
                // Main loop: each subsystem is routed by its type. One air-conditioning subsystem
                // may add heating rows, cooling rows and renewable rows in the same iteration.
                if (stsys.getSystemType() == TechnicalSystemTypeEn.eHEATING || stsys.getSystemType() == TechnicalSystemTypeEn.eCOOLING) {
                    AirConditioningTSystem system = (AirConditioningTSystem)stsys;
                    double area_percent = 0;
                    if (system.isMakesHeating()) {
                        double fpu = tsys.getFpu();
                        double fpuRef = fpu;
                        // For these three fuel ids the reference result uses a fixed fpu of 1.7,
                        // while the actual result keeps the system's own fpu.
                        if (tsys.getFuel().id == Fuel.HW_CLIMAESPACO || tsys.getFuel().id == Fuel.HEAT_CLIMAESPACO || tsys.getFuel().id == Fuel.COLD_CLIMAESPACO) {
                            fpuRef = 1.7;
                        }

                        // Incremented only for air-conditioning heating rows; the solar and
                        // reference heating rows reuse the value it has reached.
                        last_ac_heating++;
                        // Fraction of the heating need this system meets: the declared percentage,
                        // the capped supply factor and the non-solar share, multiplied together.
                        area_percent = system.getHeatingPercentage() / 100.;
                        area_percent *= heating_exceess_factor;
                        area_percent *= heating_sfactor;

                        // firef leaves the solar share out, so the reference fraction counts
                        // only the supply factor and not solar coverage. With a percentage of 60
                        // and an excess factor of 1, fi is 0.6 * 0.8 = 0.48 while firef stays 0.6.
                        double firef = system.getHeatingPercentage() / 100. * heating_exceess_factor;
                        total_perc_heatingref += firef;
                        total_perc_heating += area_percent;

                        // Efficiency is stored in percent. A value of 0 becomes 0.0001 so the
                        // divisions below stay finite, which makes the result very large rather
                        // than failing.
                        double seff = system.getCorrectedHeatingEfficiency() / 100.;
                        if (seff == 0.) seff = 0.0001;

                        double eren = system.getHeatingEren(nic);
                        boolean heatPumpWithEren = false;
                        // Subsystems whose global type is 13 or less keep their renewable energy
                        // only when heat-pump renewable use is switched on and the heating SPF is
                        // at least 2.5. Otherwise eren is zeroed and no renewable row is written.
                        // Types above 13 keep the value from getHeatingEren unchanged.
                        if (system.m_globalSystem.getSystemType() <= 13) {//VRF e heat pumps
                            if (system.getUseHeatPumpHeatingEren() && system.getSpfHeating() >= 2.5) {//use spf
                                heatPumpWithEren = true;//will show both, renovable (already subtracted) and non-renovable parts
                            } else {
                                eren = 0;
                            }
                        }

                        // delta stays 0 once the NZEB test has passed, so result becomes 0 while
                        // resultNoDelta keeps the energy for the performance values.
                        double delta = 0;
                        if (considerHeatingSystems) {
                             delta = 1;
                        }

                        // Per-m² primary energy is fraction × delta × nic × fpu / efficiency, e.g.
                        // 0.5 × 1 × 40 × 2.5 / 3.0 ≈ 16.7.
                        double result = area_percent * delta * nic * fpu / seff;
                        double resultNoDelta = area_percent *  nic * fpu / seff;

                        // Reference efficiency by system type and fuel. A value of 0 is replaced
                        // as for seff, so resultref stays finite.
                        double effref = ProjectData.getAirCondRefYield(tsys.getSystemType(), true, tsys.getFuel(), false);
                        if (effref == 0.) {
                            effref = 0.0001;
                        }
                        // resultref uses area_percent, which includes the solar reduction, rather
                        // than firef.
                        double resultref = area_percent * ni * fpuRef / effref;

                        // For a heat pump with renewable use, this row keeps only the
                        // electricity-driven share. With efficiency 4 and fraction 0.5, fsys is
                        // 0.125 and the renewable row below gets 0.375.
                        String name = tsys.getName();
                        double fsys = area_percent;
                        if (heatPumpWithEren) {
                            name += " (não renovável)";//remove renewable part
                            fsys = 1. / seff * area_percent;
                        }

                        Map<String, Object> htsys = new HashMap<>();
                        htsys.put("useref", true);
                        htsys.put("number", last_ac_heating);
                        htsys.put("name", name);
                        htsys.put("nameref", tsys.getName());
                        htsys.put("fuel", tsys.getFuel().name);
                        htsys.put("fi", area_percent);
                        htsys.put("fsys", fsys);
                        htsys.put("firef", firef);
                        htsys.put("eff", seff);//not % !
                        htsys.put("effref", effref);
                        htsys.put("fpu", fpu);
                        htsys.put("fpu_ref", fpuRef);
                        htsys.put("result", result);//kWh/m^2.ano
                        htsys.put("considered", considerHeatingSystems);
                        htsys.put("result_no_delta", resultNoDelta);//kWh/m^2.ano
                        htsys.put("resultref", resultref);
                        htsys.put("co2", result / 1000. * tsys.getFco2());// kgCO2/m^2.ano 
                        htsys.put("is_ren_part_of_heat_pump", false);
                        mHeatingSystems.add(htsys);

                        // Second row for the ambient heat of a heat pump, with fpu 1, eff -1 and
                        // resultref 0. Setting is_ren_part_of_heat_pump to true keeps it out of
                        // the electric consumption sums. With fraction 0.5, nic 40 and efficiency
                        // 4, its result is 0.5 × 40 × 0.75 = 15.
                        if (heatPumpWithEren) {
                            name = tsys.getName() + " (renovável)";
                            fsys = (1. - 1. / seff) * area_percent;
                            fpu = 1.;
                            result = area_percent * nic * delta * fpu * (1. - 1. / seff);
                            resultNoDelta = area_percent * nic * fpu * (1. - 1. / seff);
                            resultref = 0;//for renewable heating, needs null, and will imporved the rank 
                            htsys = new HashMap<>();
                            htsys.put("useref", true);
                            htsys.put("number", last_ac_heating);
                            htsys.put("name", name);
                            htsys.put("nameref", tsys.getName());
                            htsys.put("fuel", tsys.getFuel().name);
                            htsys.put("fi", area_percent);
                            htsys.put("fsys", fsys);
                            htsys.put("firef", firef);
                            htsys.put("eff", -1);//not % !
                            htsys.put("effref", 1);
                            htsys.put("fpu", fpu);
                            htsys.put("fpu_ref", fpuRef);
                            htsys.put("result", result);//kWh/m^2.ano
                            htsys.put("considered", considerHeatingSystems);
                            htsys.put("result_no_delta", resultNoDelta);//kWh/m^2.ano
                            htsys.put("resultref", resultref);
                            htsys.put("co2", 0.0);// kgCO2/m^2.ano 
                            htsys.put("is_ren_part_of_heat_pump", true);
                            mHeatingSystems.add(htsys);
                        }

                        //Eren section
                        if (eren > 0) {
                            // Adds a type 2 row to mErenSystems. For a heat pump it takes the
                            // renewable name, the renewable share as fsys and the fpu of 1 set
                            // above; otherwise it keeps the plain name and the system's fpu. Its
                            // result is eren per m² × fpu × delta, so it also drops to 0 when
                            // heating is not considered.
                            boolean isHeatPump = false;
                            if (heatPumpWithEren) {
                                name = tsys.getName() + " (renovável)";
                                fsys = (1. - 1./seff) * area_percent;
                                isHeatPump = true;
                            }

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / ap;
                            result = eren_ap * fpu * delta;
                            resultNoDelta = eren_ap * fpu;

                            rens.put("name", name);
                            rens.put("nameref", tsys.getName());
                            rens.put("energyp", "Aquecimento");
                            rens.put("Erentype", 2);
                            rens.put("f", area_percent);
                            rens.put("fsys", fsys);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("result", result);//kWh/m^2.ano
                            rens.put("considered", considerHeatingSystems);
                            rens.put("result_no_delta", resultNoDelta);//kWh/m^2.ano
                            rens.put("co2", 0.0);// kgCO2/m^2.ano 
                            if (isHeatPump) {
                                rens.put("is_ren_part_of_heat_pump", true);
                            } else {
                                rens.put("is_ren_part_of_heat_pump", false);
                            }

                            mErenSystems.add(rens);
                        } 
                    }
                    // Cooling mirrors heating, except that the fraction has no solar factor and
                    // the same value serves as both actual and reference fraction.
                    if (system.isMakesCooling()) {
                        double fpu = tsys.getFpu();
                        double fpuRef = fpu;
                        Fuel fuel =  tsys.getFuel();
                        if (fuel.id == Fuel.HW_CLIMAESPACO || fuel.id == Fuel.HEAT_CLIMAESPACO || fuel.id == Fuel.COLD_CLIMAESPACO) {
                            fpuRef = 1.7;
                        }

                        last_ac_cooling++;
                        area_percent = system.getCoolingPercentage() / 100.;
                        area_percent *= cooling_excess_factor;

                        total_perc_cooling += area_percent;
                        total_perc_coolingref += area_percent;

                        double seff = system.getCorrectedCoolingEfficiency() / 100.;
                        if (seff == 0.) seff = 0.0001;

                        double eren = system.getCoolingEren(nvc);
                        boolean heatPumpWithEren = false;
                        // Same gate as for heating, but using the cooling SPF and the cooling
                        // renewable switch.
                        if (system.m_globalSystem.getSystemType() <= 13) {//VRF e heat pumps
                            if (system.getUseHeatPumpCoolingEren() && system.getSpfCooling() >= 2.5) {//use spf
                                heatPumpWithEren = true;//will show both, renovable (already subtracted) and non-renovable parts
                            } else {
                                eren = 0;
                            }
                        }

                        // Cooling takes the summer delta directly, not the considered flag,
                        // although both come from the same value. A delta of 0 gives a cooling
                        // result of 0, while result_no_delta keeps the energy.
                        double delta = getSummerDelta();

                        double result = area_percent * delta * nvc * fpu / seff;
                        double resultNoDelta = area_percent * nvc * fpu / seff;

                        double effref = ProjectData.getAirCondRefYield(tsys.getSystemType(), false, tsys.getFuel(), false);
                        if (effref == 0.) {
                            effref = 0.0001;
                        }
                        // Reference cooling result is fraction × nv × reference fpu / reference
                        // efficiency.
                        double resultref = area_percent * nv * fpuRef / effref;

                        String name = tsys.getName();
                        double fsys = area_percent;
                        if (heatPumpWithEren) {
                            name += " (não renovável)";//remove renewable part
                            fsys = 1. / seff * area_percent;
                        }

                        Map<String, Object> ctsys = new HashMap<>();
                        ctsys.put("useref", true);
                        ctsys.put("number", last_ac_cooling);
                        ctsys.put("name", name);
                        ctsys.put("nameref", tsys.getName());
                        ctsys.put("fuel", tsys.getFuel().name);
                        ctsys.put("fv", area_percent);
                        ctsys.put("fsys", fsys);
                        ctsys.put("fvref", area_percent);
                        ctsys.put("eff", seff);//not %
                        ctsys.put("effref", effref);
                        ctsys.put("fpu", fpu);
                        ctsys.put("fpu_ref", fpuRef);
                        ctsys.put("result", result);//kWh/m^2.ano
                        ctsys.put("considered", considerCoolingSystems);
                        ctsys.put("result_no_delta", resultNoDelta);//kWh/m^2.ano
                        ctsys.put("resultref", resultref);
                        ctsys.put("co2", (result / 1000.) * tsys.getFco2());// kgCO2/m^2.ano 
                        ctsys.put("is_ren_part_of_heat_pump", false);
                        mCoolingSystems.add(ctsys);

                        // Before the eJUL_2021 model, the renewable cooling row ignores the summer
                        // delta (fakeDelta 1), so it keeps its result even when cooling is not
                        // considered; from that model on it follows the delta. Unlike the heating
                        // case, effref keeps the reference efficiency here.
                        if (heatPumpWithEren) {
                            name = tsys.getName() + " (renovável)";
                            fsys = (1. - 1. / seff) * area_percent;
                            fpu = 1.;
                            double fakeDelta = 1.;// delta is for ventilation
                            if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
                                fakeDelta = delta;
                            }
                            result = area_percent * nvc * fpu * (1. - 1. / seff) * fakeDelta;
                            resultNoDelta = area_percent * nvc * fpu * (1. - 1. / seff);
                            resultref = 0;//for renewable part, needs null, and will imporved the rank 
                            ctsys = new HashMap<>();
                            ctsys.put("useref", true);
                            ctsys.put("number", last_ac_cooling);
                            ctsys.put("name", name);
                            ctsys.put("nameref", tsys.getName());
                            ctsys.put("fuel", tsys.getFuel().name);
                            ctsys.put("fv", area_percent);
                            ctsys.put("fsys", fsys);
                            ctsys.put("fvref", area_percent);
                            ctsys.put("eff", -1);//not %
                            ctsys.put("effref", effref);
                            ctsys.put("fpu", fpu);
                            ctsys.put("fpu_ref", fpuRef);
                            ctsys.put("result", result);//kWh/m^2.ano
                            ctsys.put("result_no_delta", resultNoDelta);
                            ctsys.put("considered", considerCoolingSystems);
                            ctsys.put("resultref", resultref);
                            ctsys.put("co2", 0.0);// kgCO2/m^2.ano 
                            ctsys.put("is_ren_part_of_heat_pump", true);
                            mCoolingSystems.add(ctsys);
                        }

                        //Eren section
                        if (eren > 0) {
                            // Type 3 row, whose result is eren per m² × fpu with no delta applied
                            // and no result_no_delta key. Leaving it out of internal renewable
                            // totals relies on the cooling flag of getTotalErenInternalUseSystems.
                            boolean isHeatPump = false;
                            if (heatPumpWithEren) {
                                name = tsys.getName() + " (renovável)";
                                fsys = (1. - 1./seff) * area_percent;
                                isHeatPump = true;
                            }

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / ap;
                            result = eren_ap * fpu;

                            rens.put("name", name);
                            rens.put("nameref", tsys.getName());
                            rens.put("energyp", "Arrefecimento");
                            rens.put("Erentype", 3);
                            rens.put("f", area_percent);
                            rens.put("fsys", fsys);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("result", result);//kWh/m^2.ano
                            rens.put("considered", considerCoolingSystems);
                            rens.put("co2", 0.0);// kgCO2/m^2.ano 
                            rens.put("is_ren_part_of_heat_pump", true);

                            mErenSystems.add(rens);
                        }
                    }
                } else if (stsys.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY) {
                    // Electricity production: the system's output is split by use plus an exported
                    // part. Each positive part becomes its own row and uses the electricity fpu
                    // rather than the system's own fpu.
                    ElectricProductionTSystem system = (ElectricProductionTSystem)stsys;

                    double eren_ext = system.getExportEren();
                    double eren_hwuse = system.mHwsEren;
                    double eren_heating = system.mHeatingEren;
                    double eren_cooling = system.mCoolingEren;
                    double eren_ventilation = system.mVentilationEren;

                    // Looked up from the project fuel with id 1 for the project's region, so every
                    // production row of this system uses the same fpu.
                    double fpu_elect = getElectricityFpu();

                    double eren_iuse = eren_hwuse + eren_heating + eren_cooling + eren_ventilation;

                    double meetHw = 0.;

                    if (totalEnerHW > 0.) {
                        if (eren_hwuse > 0.) {
                            meetHw = eren_hwuse / totalEnerHW;
                        }
                    }

                    double meetHeating = 0.;

                    if (totalEnerHeating > 0.) {
                        if (eren_heating > 0.) {
                            meetHeating = eren_heating / totalEnerHeating;
                        }
                    }

                    double meetCooling = 0.;

                    if (totalEnerCooling > 0.) {
                        if (eren_cooling > 0.) {
                            meetCooling = eren_cooling / totalEnerCooling;
                        }
                    }

                    // For each use with positive production, a type 7 row stores that use's energy
                    // under its own key and 0 under the other uses. The Frac keys start at 0 and
                    // are filled by reviseElectricProductionSystems, which also replaces Eren and
                    // result.
                    if (eren_iuse > 0.) {
                        boolean makesHW = eren_hwuse > 0. ? true : false;
                        boolean makesHeating =  eren_heating > 0. ? true : false;
                        boolean makesCooling = eren_cooling > 0. ? true : false;
                        boolean makesVentilation = eren_ventilation > 0. ? true : false;

                        if (makesHW) {
                            Map<String, Object> rens = new HashMap<>();
                            double eren_iuse_ap = eren_iuse / ap;
                            double result_iuse = eren_iuse_ap * fpu_elect;

                            rens.put("name", tsys.getName() + " (AQS)");
                            rens.put("nameref", tsys.getName());
                            rens.put("energyp", "Electrica");
                            rens.put("Erentype", 7);
                            rens.put("ErenHotWater", eren_hwuse);
                            rens.put("ErenHotWaterFrac", 0.0);
                            rens.put("ErenHeating", 0.0);
                            rens.put("ErenHeatingFrac", 0.0);
                            rens.put("ErenCooling", 0.0);
                            rens.put("ErenCoolingFrac", 0.0);
                            rens.put("ErenVentilation", 0.0);
                            rens.put("ErenVentilationFrac", 0.0);
                            rens.put("f", "-");
                            rens.put("fsys", "-");
                            rens.put("Eren", eren_hwuse);
                            rens.put("Eren/Ap", eren_hwuse / ap);
                            rens.put("fpu", fpu_elect);
                            rens.put("result", eren_hwuse / ap * fpu_elect);
                            rens.put("considered", true);
                            rens.put("co2", 0.0);// kgCO2/m^2.ano
                            rens.put("is_ren_part_of_heat_pump", false);

                            mErenSystems.add(rens);
                        }
                        if (makesHeating) {
                            Map<String, Object> rens = new HashMap<>();
                            double eren_iuse_ap = eren_iuse / ap;
                            double result_iuse = eren_iuse_ap * fpu_elect;

                            rens.put("name", tsys.getName() + " (Aquecimento)");
                            rens.put("nameref", tsys.getName());
                            rens.put("energyp", "Electrica");
                            rens.put("Erentype", 7);
                            rens.put("ErenHotWater", 0.0);
                            rens.put("ErenHotWaterFrac", 0.0);
                            rens.put("ErenHeating", eren_heating);
                            rens.put("ErenHeatingFrac", 0.0);
                            rens.put("ErenCooling", 0.0);
                            rens.put("ErenCoolingFrac", 0.0);
                            rens.put("ErenVentilation", 0.0);
                            rens.put("ErenVentilationFrac", 0.0);
                            rens.put("f", "-");
                            rens.put("fsys", "-");
                            rens.put("Eren", eren_heating);
                            rens.put("Eren/Ap", eren_heating / ap);
                            rens.put("fpu", fpu_elect);
                            rens.put("result", eren_heating / ap * fpu_elect);
                            rens.put("considered", true);
                            rens.put("co2", 0.0);// kgCO2/m^2.ano
                            rens.put("is_ren_part_of_heat_pump", false);

                            mErenSystems.add(rens);
                        }
                        if (makesCooling) {
                            Map<String, Object> rens = new HashMap<>();
                            double eren_iuse_ap = eren_iuse / ap;
                            double result_iuse = eren_iuse_ap * fpu_elect;

                            rens.put("name", tsys.getName() + " (Arrefecimento)");
                            rens.put("nameref", tsys.getName());
                            rens.put("energyp", "Electrica");
                            rens.put("Erentype", 7);
                            rens.put("ErenHotWater", 0.0);
                            rens.put("ErenHotWaterFrac", 0.0);
                            rens.put("ErenHeating", 0.0);
                            rens.put("ErenHeatingFrac", 0.0);
                            rens.put("ErenCooling", eren_cooling);
                            rens.put("ErenCoolingFrac", 0.0);
                            rens.put("ErenVentilation", 0.0);
                            rens.put("ErenVentilationFrac", 0.0);
                            rens.put("f", "-");
                            rens.put("fsys", "-");
                            rens.put("Eren", eren_cooling);
                            rens.put("Eren/Ap", eren_cooling / ap);
                            rens.put("fpu", fpu_elect);
                            rens.put("result", eren_cooling / ap * fpu_elect);
                            rens.put("considered", true);
                            rens.put("co2", 0.0);// kgCO2/m^2.ano
                            rens.put("is_ren_part_of_heat_pump", false);

                            mErenSystems.add(rens);
                        }
                        if (makesVentilation) {
                            Map<String, Object> rens = new HashMap<>();
                            double eren_iuse_ap = eren_iuse / ap;
                            double result_iuse = eren_iuse_ap * fpu_elect;

                            rens.put("name", tsys.getName() + " (Ventilação)");
                            rens.put("nameref", tsys.getName());
                            rens.put("energyp", "Electrica");
                            rens.put("Erentype", 7);
                            rens.put("ErenHotWater", 0.0);
                            rens.put("ErenHotWaterFrac", 0.0);
                            rens.put("ErenHeating", 0.0);
                            rens.put("ErenHeatingFrac", 0.0);
                            rens.put("ErenCooling", 0.0);
                            rens.put("ErenCoolingFrac", 0.0);
                            rens.put("ErenVentilation", eren_ventilation);
                            rens.put("ErenVentilationFrac", 0.0);
                            rens.put("f", "-");
                            rens.put("fsys", "-");
                            rens.put("Eren", eren_ventilation);
                            rens.put("Eren/Ap", eren_ventilation / ap);
                            rens.put("fpu", fpu_elect);
                            rens.put("result", eren_ventilation / ap * fpu_elect);
                            rens.put("considered", true);
                            rens.put("co2", 0.0);// kgCO2/m^2.ano
                            rens.put("is_ren_part_of_heat_pump", false);

                            mErenSystems.add(rens);
                        }
                    }
                    // Exported production becomes a type 6 row under the system's plain name.
                    // checkElectricProductionLimit later adds surplus internal production to a
                    // type 6 row with an exactly matching name, or creates a new one.
                    if (eren_ext > 0.) {
                        Map<String, Object> rens = new HashMap<>();
                        double eren_ext_ap = eren_ext / ap;
                        double result_ext = eren_ext_ap * fpu_elect;

                        rens.put("name", tsys.getName());
                        rens.put("nameref", tsys.getName());
                        rens.put("energyp", "Electrica");
                        rens.put("Erentype", 6);
                        rens.put("f", "-");
                        rens.put("fsys", "-");
                        rens.put("Eren", eren_ext);
                        rens.put("Eren/Ap", eren_ext_ap);
                        rens.put("fpu", fpu_elect);
                        rens.put("result", result_ext);
                        rens.put("considered", true);
                        rens.put("co2", 0.0);// kgCO2/m^2.ano   
                        rens.put("is_ren_part_of_heat_pump", false);

                        mErenSystems.add(rens);
                    }
                } else {
                    //create regular system
                    if (stsys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER) {
                        // Hot water systems: TechnicSystemData supplies the fraction twice, once
                        // for the actual row and once for the reference row.
                        CHotWaterTSystem system = (CHotWaterTSystem)stsys;

                        double fpu = tsys.getFpu();
                        double fpuRef = fpu;
                        // A missing fuel is replaced on the technical system object itself, so the
                        // change outlasts this call. fpu was read on the line before this
                        // replacement.
                        if (tsys.getFuel() == null) {
                            tsys.setFuel(project.getFuel(Fuel.ELECTRICITY));//force electricity if no fuel is set!
                        }
                        if (tsys.getFuel().id == Fuel.HW_CLIMAESPACO || tsys.getFuel().id == Fuel.HEAT_CLIMAESPACO || tsys.getFuel().id == Fuel.COLD_CLIMAESPACO) {
                            fpuRef = 1.7;
                        }

                        // Actual and reference fractions for this system, from the same call
                        // differing only in its last flag.
                        double meet = TechnicSystemData.getHotWaterFractionForSystem(system, mUnit, false, true);
                        double meetref = TechnicSystemData.getHotWaterFractionForSystem(system, mUnit, false, false);

                        // Checked before this system's fraction is added, so it only acts when
                        // earlier hot water rows, solar ones included, already pushed the sum
                        // above 1. With a sum of 1.2, the fraction becomes -0.2 and the sum, reset
                        // to 1, ends at 0.8.
                        if (total_perc_hw > 1) {
                            meet = 1 - total_perc_hw;
                            total_perc_hw = 1;
                        }
                        if (total_perc_hwref > 1) {
                            meetref = 1 - total_perc_hwref;
                            total_perc_hwref = 1;
                        }

                        total_perc_hw += meet;
                        total_perc_hwref += meetref;
                        last_hw_system++;

                        // seff includes pipe insulation and drives the energy rows. seff_eren
                        // excludes it and is used only for the renewable row's result. Only seff
                        // is guarded against zero or negative values.
                        double seff = system.getCorrectedEfficiencyWithPipeInsulation() / 100.;
                        double seff_eren = system.getCorrectedEfficiency() / 100.;
                        if (seff <= 0) seff = 0.0001;

                        double eren = system.getEren();
                        boolean heatPumpWithEren = false;
                        // For hot water, a heat pump keeps its renewable energy on the switch
                        // alone, with no SPF threshold as in heating and cooling.
                        if (system.m_globalSystem.getSystemType() <= 13) {//VRF e heat pumps
                            if (system.getUseHeatPumpEren()) {
                                heatPumpWithEren = true;
                            } else {
                                eren = 0;
                            }
                        }

                        // fraction × qaap × fpu / efficiency, e.g. 1.0 × 20 × 2.5 / 0.9 ≈ 55.6 per
                        // m².
                        double result = meet * qaap * fpu / seff;

                        double effref = ProjectData.getHWRefYield(tsys.getSystemType(), tsys.getFuel());
                        if (effref == 0.) {
                            effref = 0.0001;
                        }

                        // Built from the reference fraction and the reference need, so a hydric
                        // certification changes only this side.
                        double resultref = meetref * qaapref * fpuRef / effref;

                        String name = tsys.getName();
                        double fsys = meet;
                        if (heatPumpWithEren) {
                            name += " (não renovável)";
                            fsys = 1.0 / seff * meet;//renovable part is inside seff, and subtracted
                        }

                        Map<String, Object> ctsys = new HashMap<>();
                        ctsys.put("useref", true);
                        ctsys.put("number", last_hw_system);
                        ctsys.put("name", name);
                        ctsys.put("nameref", tsys.getName());
                        ctsys.put("fuel", tsys.getFuel().name);
                        ctsys.put("fa", meet);
                        ctsys.put("fsys", fsys);
                        ctsys.put("faref", meetref);
                        ctsys.put("eff", seff);//not %
                        ctsys.put("effref", effref);
                        ctsys.put("fpu", fpu);
                        ctsys.put("fpu_ref", fpuRef);
                        ctsys.put("result", result);//kWh/m^2.ano
                        ctsys.put("resultref", resultref);
                        ctsys.put("co2", result / 1000. * tsys.getFco2());// kgCO2/m^2.ano 
                        ctsys.put("is_ren_part_of_heat_pump", false);
                        mHwSystems.add(ctsys);

                        // Ambient-heat row with useref false, so getTotalRefHwSystems skips it.
                        // Its fsys comes from seff but its result from seff_eren, so the two
                        // differ when pipe insulation changes the efficiency.
                        if (heatPumpWithEren) {//include a row for renewable part
                            name = tsys.getName() + " (renovável)";
                            fsys = (1.0 - 1. / seff) * meet;//renovable part, ambient heat comming, and subtracting
                            fpu = 1.;
                            result = meet * qaap * fpu * (1.0 - 1. / seff_eren);//ambient heat comming
                            resultref = 0;//to improve the rank
                            ctsys = new HashMap<>();
                            ctsys.put("useref", false);//not consider for efficiency
                            ctsys.put("number", last_hw_system);
                            ctsys.put("name", name);
                            ctsys.put("nameref", tsys.getName());
                            ctsys.put("fuel", tsys.getFuel().name);
                            ctsys.put("fa", meet);
                            ctsys.put("fsys", fsys);
                            ctsys.put("faref", meetref);
                            ctsys.put("eff", -1);//not % !
                            ctsys.put("effref", effref);
                            ctsys.put("fpu", fpu);
                            ctsys.put("fpu_ref", fpuRef);
                            ctsys.put("result", result);//kWh/m^2.ano
                            ctsys.put("resultref", resultref);
                            ctsys.put("co2", 0.0);// kgCO2/m^2.ano 
                            ctsys.put("is_ren_part_of_heat_pump", true);
                            mHwSystems.add(ctsys);
                        }

                        //Eren section
                        if (eren > 0) {
                            // Type 1 row, always marked considered. Its fpu is 1 for a heat pump,
                            // set above, and the system's own fpu otherwise, so its result is eren
                            // per m² times that fpu.
                            boolean isHeatPump = false;
                            if (heatPumpWithEren) {//if the system is heat pump with some renewable energy also generated to be accounted in heat pump summary
                                name = tsys.getName() + " (renovável)";
                                fsys = (1. - 1. / seff) * meet;
                                isHeatPump = true;
                            }

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / ap;
                            result = eren_ap * fpu;

                            rens.put("name", name);
                            rens.put("nameref", tsys.getName());
                            rens.put("energyp", "Térmica AQS");
                            rens.put("Erentype", 1);
                            rens.put("f", meet);
                            rens.put("fsys", fsys);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);//original eren, not seff corrected
                            rens.put("fpu", fpu);
                            rens.put("result", result);//kWh/m^2.ano
                            rens.put("considered", true);//hot water renovable always considered
                            rens.put("co2", 0.0);// kgCO2/m^2.ano 
                            if (isHeatPump) {
                                ctsys.put("is_ren_part_of_heat_pump", true);
                            } else {
                                ctsys.put("is_ren_part_of_heat_pump", false);
                            }

                            mErenSystems.add(rens);
                        }
                    } else if (stsys.getSystemType() == TechnicalSystemTypeEn.eSOLAR) {
                            // Solar hot water is scaled by the pre-pass factor and divided by the
                            // need: 1500 of 2000 gives a fraction of 0.75. Because qaap times area
                            // equals that need, the result is production per m², 15 for an area of
                            // 100.
                            SolarTSystem system = (SolarTSystem)stsys;

                            if (system.isMakesHotWater()) {
                                double eren = system.gethWEsolar();//kWh/year
                                eren *= solar_factor_hw;
                                double meet = eren / totalEnerHW;

                                double seff = 1.;//100%
                                double effref = -1;
                                double fpu = 1.;//eren...equals result
                                double fpuRef = fpu;

                                double result = meet * qaap * fpu / seff;
                                double resultref = 0.;

                                // Only the actual sum grows and the reference sum does not, so the
                                // hot water reference-system row still covers the full reference
                                // need.
                                total_perc_hw += meet;

                                Map<String, Object> ctsys = new HashMap<>();
                                // useref false and faref -1 keep solar rows out of the reference
                                // total.
                                ctsys.put("useref", false);
                                ctsys.put("number", last_hw_system);
                                ctsys.put("name", tsys.getName());
                                ctsys.put("nameref", tsys.getName());
                                ctsys.put("fuel", tsys.getFuel().name);
                                ctsys.put("fa", meet);
                                ctsys.put("fsys", meet);
                                ctsys.put("faref", -1);
                                ctsys.put("eff", seff);//not %
                                ctsys.put("effref", effref);
                                ctsys.put("fpu", fpu);
                                ctsys.put("fpu_ref", fpu);
                                ctsys.put("result", result);//kWh/m^2.ano
                                ctsys.put("resultref", resultref);
                                ctsys.put("co2", result / 1000. * tsys.getFco2());// kgCO2/m^2.ano 
                                ctsys.put("is_ren_part_of_heat_pump", false);
                                mHwSystems.add(ctsys);

                                /*Eren section this done in eren systems, with final value*/
                                Map<String, Object> rens = new HashMap<>();
                                double eren_ap = eren / ap;
                                result = eren_ap * fpu;

                                rens.put("name", tsys.getName());
                                rens.put("nameref", tsys.getName());
                                rens.put("energyp", "Térmica AQS");
                                rens.put("Erentype", 1);
                                rens.put("f", meet);
                                rens.put("fsys", meet);
                                rens.put("Eren", eren);
                                rens.put("Eren/Ap", eren_ap);
                                rens.put("fpu", fpu);
                                rens.put("result", result);//kWh/m^2.ano
                                rens.put("considered", true);//hot water renovable always considered
                                rens.put("co2", result / 1000. * tsys.getFco2());// kgCO2/m^2.ano 
                                rens.put("is_ren_part_of_heat_pump", false);

                                mErenSystems.add(rens);
                            }

                            // Solar heating takes its capped production as a share of nic × area.
                            // Added to the reduced system fractions, the shares sum to 1: for
                            // example 0.8 from systems declared at 100% plus 0.2 from solar.
                            if (system.isMakesHeating()) {
                                double eren = system.getHeatingEsolar();//kWh/ano 
                                eren *= solar_factor_heating;
                                double meet = eren / totalEnerHeating;

                                double seff = 1.;
                                double effref = -1;
                                double fpu = 1.;
                                double fpuRef = fpu;
                                double resultref = 0;

                                // Not added to total_perc_heatingref, matching firef, which also
                                // leaves the solar share out.
                                total_perc_heating += meet;

                                double delta = 0;
                                if (considerHeatingSystems) {
                                     delta = 1;
                                }

                                double result = meet * delta * nic * fpu / seff;
                                double resultNoDelta = meet * nic * fpu / seff;

                                Map<String, Object> ctsys = new HashMap<>();
                                ctsys.put("useref", false);
                                ctsys.put("number", last_ac_heating);
                                ctsys.put("name", tsys.getName());
                                ctsys.put("nameref", tsys.getName());
                                ctsys.put("fuel", tsys.getFuel().name);
                                ctsys.put("fi", meet);
                                ctsys.put("fsys", meet);
                                ctsys.put("firef", -1);
                                ctsys.put("eff", seff);//not %
                                ctsys.put("effref", effref);
                                ctsys.put("fpu", fpu);
                                ctsys.put("fpu_ref", fpuRef);
                                ctsys.put("result", result);
                                ctsys.put("considered", considerHeatingSystems);
                                ctsys.put("result_no_delta", resultNoDelta);//kWh/m^2.ano
                                ctsys.put("resultref", resultref);
                                ctsys.put("co2", result / 1000. * tsys.getFco2());// kgCO2/m^2.ano
                                ctsys.put("is_ren_part_of_heat_pump", false);
                                mHeatingSystems.add(ctsys);

                                /*Eren section this done in eren systems, with final value*/
                                Map<String, Object> rens = new HashMap<>();
                                double eren_ap = eren / ap;
                                result = eren_ap * fpu * delta;
                                resultNoDelta = eren_ap * fpu;

                                rens.put("name", tsys.getName());
                                rens.put("nameref", tsys.getName());
                                rens.put("energyp", "Térmica Aquecimento");
                                rens.put("Erentype", 2);
                                rens.put("f", meet);
                                rens.put("fsys", meet);
                                rens.put("Eren", eren);
                                rens.put("Eren/Ap", eren_ap);
                                rens.put("fpu", fpu);
                                rens.put("result", result);//kWh/m^2.ano
                                rens.put("considered", considerHeatingSystems);
                                rens.put("result_no_delta", resultNoDelta);//kWh/m^2.ano
                                rens.put("co2", result / 1000. * tsys.getFco2());// kgCO2/m^2.ano 
                                rens.put("is_ren_part_of_heat_pump", false);

                                mErenSystems.add(rens);
                            }
                        }
                    }
                }
            }

        // Remaining heating share goes to an electric reference row with efficiency 1. With sums
        // of 0.7 and 0.9, the row gets fi 0.3 and firef 0.1; either side falling short by more
        // than 0.005 adds it.
        if (1 - total_perc_heating > 0.005 || 1 - total_perc_heatingref > 0.005) {//create a reference system with remaining demand 
            double dif = 1 - total_perc_heating;
            double difref = 1 - total_perc_heatingref;

            double effref = 1.;
            // Actual and reference results of this row both use the electricity fpu.
            double fpu = getElectricityFpu();
            double fpuRef = fpu;
            double fco2 = getElectricityFco2();

            double delta = 0;
            if (considerHeatingSystems) {
                 delta = 1;
            }

            double result = dif * delta * nic * fpu / effref;
            double resultNoDelta = dif *  nic * fpu / effref;

            double resultref = difref * ni * fpuRef / effref;

            Map<String, Object> htsys = new HashMap<>();
            htsys.put("useref", true);
            htsys.put("number", last_ac_heating);
            htsys.put("name", "Sistema de referência");
            htsys.put("nameref", "Sistema de referência");
            htsys.put("fuel", "Electricidade");
            htsys.put("fi", dif);
            htsys.put("fsys", dif);
            htsys.put("firef", difref);
            htsys.put("eff", effref);
            htsys.put("effref", effref);
            htsys.put("fpu", fpu);
            htsys.put("fpu_ref", fpuRef);
            htsys.put("result", result);
            htsys.put("considered", considerHeatingSystems);
            htsys.put("result_no_delta", resultNoDelta);//kWh/m^2.ano
            htsys.put("co2", (result / 1000. * fco2));// kgCO2/m^2.ano 
            htsys.put("resultref", resultref);
            htsys.put("is_ren_part_of_heat_pump", false);
            mHeatingSystems.add(htsys);
        }

        // Cooling reference row: fuel id 1 with system type -1 selects the reference efficiency,
        // which is used for both the actual and the reference result. Only the actual result is
        // multiplied by the summer delta.
        if (1 - total_perc_cooling > 0.005 || 1 - total_perc_coolingref > 0.005) {//create a reference system with remaining demand 
            double dif = 1 - total_perc_cooling;
            double difref = 1 - total_perc_coolingref;

            // A new Fuel with only its id set is passed, so the reference-yield lookup receives id
            // 1 and no other fuel data.
            Fuel fuel = new Fuel();
            fuel.id = 1;
            double effref = ProjectData.getAirCondRefYield(-1, false, fuel, false);
            double fpu = getElectricityFpu();
            double fpuRef = fpu;
            double fco2 = getElectricityFco2();

            double delta = getSummerDelta();

            double result = dif * delta * nvc * fpu / effref;
            double resultNoDelta = dif *  nvc * fpu / effref;

            double resultref = difref * nv * fpuRef / effref;

            Map<String, Object> ctsys = new HashMap<>();
            ctsys.put("useref", true);
            ctsys.put("number", last_ac_cooling);
            ctsys.put("name", "Sistema de referência");
            ctsys.put("nameref", "Sistema de referência");
            ctsys.put("fuel", "Electricidade");
            ctsys.put("fv", dif);
            ctsys.put("fsys", dif);
            ctsys.put("fvref", difref);
            ctsys.put("eff", effref);
            ctsys.put("effref", effref);
            ctsys.put("fpu", fpu);
            ctsys.put("fpu_ref", fpuRef);
            ctsys.put("result", result);
            ctsys.put("considered", considerCoolingSystems);
            ctsys.put("result_no_delta", resultNoDelta);//kWh/m^2.ano
            ctsys.put("resultref", resultref);
            ctsys.put("co2", (result / 1000. * fco2));// kgCO2/m^2.ano 
            ctsys.put("is_ren_part_of_heat_pump", false);
            mCoolingSystems.add(ctsys);
        }

        // Hot water reference row, electric by default and gas when the unit has a gas supply. The
        // gas branches use fuel ids 6, 5 and 3, the same pairing as getGasFpu and getGasFco2.
        if (1 - total_perc_hw > 0.005 || 1 - total_perc_hwref > 0.005) {//create a reference system with remaining demand 
            double dif = 1 - total_perc_hw;
            double difref = 1 - total_perc_hwref;

            int sref = -1;//-1 for the electric reference system, 14 for gas
            double fpu = getElectricityFpu();
            double fco2 = getElectricityFco2();
            String fuelname = "Electricidade";

            Fuel fuel = new Fuel();
            fuel.id = 1;

            //use gas if the building have it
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
                } else {//natural gas
                    fuel = project.getFuel(3);
                    fpu = getGasFpu(NetworkGasTypeEn.NATURAL);
                    fco2 = getGasFco2(NetworkGasTypeEn.NATURAL);
                    fuelname = "Gás (NAT)";
                    fuel.id = 3;
                }

                sref = 14;
            }

            double fpuRef = fpu;

            double effcalc = ProjectData.getHWRefYield(sref, fuel);
            double effref = effcalc;

            // Without the insulation flag, the actual efficiency is cut by 10% while the reference
            // keeps the full value. With 0.95 the actual becomes 0.855, and 0.2 × 20 × 2.5 / 0.855
            // ≈ 11.7.
            if (!mUnit.isHwInsulationRt025()) {
                effcalc *= 0.9;//losses apply only to hot water refference system
            }

            double result = dif * qaap * fpu / effcalc;

            double resultref = difref * qaapref * fpuRef / effref;

            Map<String, Object> ctsys = new HashMap<>();
            ctsys.put("useref", true);
            ctsys.put("number", last_ac_cooling);
            ctsys.put("name", "Sistema de referência");
            ctsys.put("nameref", "Sistema de referência");
            ctsys.put("fuel", fuelname);
            ctsys.put("fa", dif);
            ctsys.put("fsys", dif);
            ctsys.put("faref", difref);
            ctsys.put("eff", effcalc);//not %
            ctsys.put("effref", effref);
            ctsys.put("fpu", fpu);
            ctsys.put("fpu_ref", fpuRef);
            ctsys.put("result", result);
            ctsys.put("resultref", resultref);
            ctsys.put("co2", (result / 1000. * fco2));// kgCO2/m^2.ano 
            ctsys.put("is_ren_part_of_heat_pump", false);
            mHwSystems.add(ctsys);
        }

        // Runs at the end of every pass because it sums electric consumption from the rows just
        // built; on a rebuild it sees only the new rows.
        checkElectricProductionLimit();
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect every later total.
     */
    public List<Map<String, Object>> getM_hwSystems() {
        return mHwSystems;
    }

    /**
     * Sums every hot water row, including solar rows and heat pump renewable rows.
     */
    public double getTotalHwSystems() {
        double vt = 0;
        for (Map<String, Object> item: mHwSystems) {
            vt += (double)item.get("result");
        }
        return vt;
    }

    public double getTotalRefHwSystems() {
        double vt = 0;
        for (Map<String, Object> item: mHwSystems) {
            // Skips rows with useref false; their resultref is 0 in any case.
            if ((boolean)item.get("useref")) {
                vt += (double)item.get("resultref");
            }
        }
        return vt;
    }

    /**
     * Live list, as for hot water.
     */
    public List<Map<String, Object>> getM_heatingSystems() {
        return mHeatingSystems;
    }

    /**
     * Returns 0 whenever the NZEB test passes, evaluating that test again on each call. The test
     * calls getNtc with heating off, which never calls back into this method, so no recursion
     * arises.
     */
    public double getTotalHeatingSystems() {
        if (isNicForPrimaryEnergyNull()) {
            return 0;
        }

        double vt = 0;
        for (Map<String, Object> item: mHeatingSystems) {
            vt += (double)item.get("result");
        }
        return vt;
    }

    /**
     * Includes every heating row. Solar and heat pump renewable rows add 0, since their resultref
     * is 0.
     */
    public double getTotalRefHeatingSystems() {
        double vt = 0;
        for (Map<String, Object> item: mHeatingSystems) {
            vt += (double)item.get("resultref");
        }
        return vt;
    }

    /**
     * Live list, as for hot water.
     */
    public List<Map<String, Object>> getCoolingSystems() {
        return mCoolingSystems;
    }

    /**
     * Sums result, which already carries the summer delta for every cooling row except heat pump
     * renewable rows under models before eJUL_2021.
     */
    public double getTotalCoolingSystems() {
        double vt = 0;
        for (Map<String, Object> item: mCoolingSystems) {
            vt += (double)item.get("result");
        }
        return vt;
    }

    public double getTotalRefCoolingSystems() {
        double vt = 0;
        for (Map<String, Object> item: mCoolingSystems) {
            vt += (double)item.get("resultref");
        }
        return vt;
    }

    /**
     * Live list. checkElectricProductionLimit and reviseElectricProductionSystems edit these row
     * maps in place.
     */
    public List<Map<String, Object>> getErenSystems() {
        return mErenSystems;
    }

    /**
     * Caps internally used electricity production at internal electric consumption. With
     * consumption 3000 and type 7 rows totalling 4000, efa is 0.75: a row of 1000 keeps 750, and
     * the other 250 moves to export.
     */
    public void checkElectricProductionLimit() {
        double electricNecc = getElectricalConsumptionInternalUse();
        double intUseElectProdution = 0;

        for (Map<String, Object> item: mErenSystems) {
            int use = (int)item.get("Erentype");

            if (use == 7) {
                intUseElectProdution += (double)item.get("Eren");
            }
        }
        double efa = 1;
        if (intUseElectProdution > electricNecc) {
            efa = electricNecc / intUseElectProdution;

            List<Map<String, Object>> newList = new ArrayList<>();
            for (Map<String, Object> item: mErenSystems) {
                int use = (int)item.get("Erentype");
                String name = (String)item.get("name");

                if (use == 7) {
                    intUseElectProdution = (double)item.get("Eren");

                    double ap = mUnit.getArea();
                    double diffEren = intUseElectProdution * (1 - efa);
                    double newIuseEren = intUseElectProdution * efa;
                    double fpu_elect = getElectricityFpu();

                    item.put("Eren", newIuseEren);
                    item.put("Eren/Ap", newIuseEren / ap);
                    item.put("result", newIuseEren / ap * fpu_elect);
                    item.put("ErenHotWater", (double)item.get("ErenHotWater") * efa);
                    item.put("ErenHeating", (double)item.get("ErenHeating") * efa);
                    item.put("ErenCooling", (double)item.get("ErenCooling") * efa);
                    item.put("ErenVentilation", (double)item.get("ErenVentilation") * efa);

                    //add difEren to the export value if it exists
                    boolean exists_in_export = false;
                    // Export rows are matched by exact name equality.
                    for (Map<String, Object> eitem: mErenSystems) {
                        String name_exp = (String)eitem.get("name");
                        if (name_exp.equals(name)) {
                            int use_exp = (int)eitem.get("Erentype");//check if is export
                            if (use_exp == 6) {
                                exists_in_export = true;
                                double erenExp = (double)eitem.get("Eren");
                                erenExp += diffEren;
                                eitem.put("Eren", erenExp);
                                eitem.put("Eren/Ap", erenExp / ap);
                                eitem.put("result", erenExp / ap * fpu_elect);
                            }
                        }
                    }

                    // New export rows hold only the keys that the type 6 readers use.
                    if (!exists_in_export) {//create a new export item
                        Map<String, Object> rens = new HashMap<>();
                        double eren_ext_ap = diffEren / ap;
                        double result_ext = eren_ext_ap * fpu_elect;

                        rens.put("name", name);
                        rens.put("energyp", "Electrica");
                        rens.put("Erentype", 6);
                        rens.put("f", "-");
                        rens.put("Eren", diffEren);
                        rens.put("Eren/Ap", eren_ext_ap);
                        rens.put("fpu", fpu_elect);
                        rens.put("result", result_ext);
                        rens.put("co2", 0.0);// kgCO2/m^2.ano
                        newList.add(rens);
                    }
                }
            }

            // Collected rows are added only after the loop, because adding to mErenSystems while
            // iterating it would throw ConcurrentModificationException.
            for (Map<String, Object> item: newList) {
                mErenSystems.add(item);
            }
        }
    }

    //wvs
    public double getElectricalConsumptionInternalUse() {
        // Yearly electricity for hot water, heating, cooling and fans.
        // checkElectricProductionLimit uses it as the cap on internal production.
        return getElectricalConsumptionHWSUse() + getElectricalConsumptionAirConditioningUse() + getElectricalConsumptionVentilationUse();
    }

    // kWh/ano
    public double getElectricalConsumptionHWSUse() {
        // Converts per-m² primary energy back to yearly final electricity. Rows whose fuel name is
        // one of the two electricity names, heat pump renewable rows excluded, are summed, divided
        // by the electricity fpu and multiplied by area, so 30 with fpu 2.5 and area 100 gives
        // 1200. Matching is on the fuel name text.
        double vt = 0;
        double electFpu = getElectricityFpu();
        double area = mUnit.getArea();

        for (Map<String, Object> item: mHwSystems) {
            String fuelName = (String)item.get("fuel");
            String systemName = (String)item.get("name");

            if (fuelName.equals("Electricidade") || fuelName.equals("Electricidade vazio")) {
                if (!(boolean)item.get("is_ren_part_of_heat_pump")) {//if a renewable part is of a heat pump
                    vt += (double)item.get("result");
                }
            }
        }

        vt = vt / electFpu * area;
        return vt;
    }

    // kWh/ano
    public double getElectricalConsumptionAirConditioningUse() {
        // Heating and cooling together, each with its delta applied.
        double vt = getElectricalConsumptionHeatingAirConditioningUse();
        vt += getElectricalConsumptionCoolingAirConditioningUse();
        return vt;
    }

    // kWh/ano
    public double getElectricalConsumptionHeatingAirConditioningUse() {
        double vt = 0;
        double electFpu = getElectricityFpu();
        double area = mUnit.getArea();

        for (Map<String, Object> item: mHeatingSystems) {
            String fuelName = (String)item.get("fuel");
            String systemName = (String)item.get("name");

            if (fuelName.equals("Electricidade") || fuelName.equals("Electricidade vazio")) {
                if (!(boolean)item.get("is_ren_part_of_heat_pump")) {//if a renewable part is of a heat pump
                    vt += (double)item.get("result");
                }
            }
        }

        vt = vt / electFpu * area;
        return vt;
    }

    // kWh/ano
    public double getElectricalConsumptionHeatingAirConditioningUseNoDelta() {
        // Same as the delta version but sums result_no_delta, so reviseElectricProductionSystems
        // can cap heating production even when heating is not considered.
        double vt = 0;
        double electFpu = getElectricityFpu();
        double area = mUnit.getArea();

        for (Map<String, Object> item: mHeatingSystems) {
            String fuelName = (String)item.get("fuel");
            String systemName = (String)item.get("name");

            if (fuelName.equals("Electricidade") || fuelName.equals("Electricidade vazio")) {
                if (!(boolean)item.get("is_ren_part_of_heat_pump")) {//if a renewable part is of a heat pump
                    vt += (double)item.get("result_no_delta");
                }
            }
        }

        vt = vt / electFpu * area;
        return vt;
    }

    // kWh/ano
    public double getElectricalConsumptionCoolingAirConditioningUse() {
        // Cooling counterpart of the heating sum, so it includes the summer delta.
        double vt = 0;
        double electFpu = getElectricityFpu();
        double area = mUnit.getArea();

        for (Map<String, Object> item: mCoolingSystems) {
            String fuelName = (String)item.get("fuel");
            String systemName = (String)item.get("name");

            if (fuelName.equals("Electricidade") || fuelName.equals("Electricidade vazio")) {
                if (!(boolean)item.get("is_ren_part_of_heat_pump")) {//if a renewable part is of a heat pump
                    vt += (double)item.get("result");
                }
            }
        }

        vt = vt / electFpu * area;
        return vt;
    }

    // kWh/ano
    public double getElectricalConsumptionCoolingAirConditioningUseNoDelta() {
        // No-delta cooling consumption, the cap for the cooling share of type 7 rows.
        double vt = 0;
        double electFpu = getElectricityFpu();
        double area = mUnit.getArea();

        for (Map<String, Object> item: mCoolingSystems) {
            String fuelName = (String)item.get("fuel");
            String systemName = (String)item.get("name");

            if (fuelName.equals("Electricidade") || fuelName.equals("Electricidade vazio")) {
                if (!(boolean)item.get("is_ren_part_of_heat_pump")) {//if a renewable part is of a heat pump
                    vt += (double)item.get("result_no_delta");
                }
            }
        }

        vt = vt / electFpu * area;
        return vt;
    }

    /**
     * Fan consumption taken straight from the unit's ventilation, with no fpu or area conversion,
     * unlike the row-based sums.
     */
    public double getElectricalConsumptionVentilationUse() {
        Ventilation ventilation = mUnit.getVentilation();
        return ventilation.getFanElectricalConsumption();
    }

    //get total internal used renewable production
    public double getTotalInternalUsedEren() {
        // Sums Eren energies of every row except types 5 and 6, ignoring the considered flag.
        double vt = 0;
        for (Map<String, Object> item: mErenSystems) {
            int use = (int)item.get("Erentype");
            if (use != 5 && use != 6) {//5-eren area; 6-eren exported
                vt += (double)item.get("Eren");
            }
        }
        return vt;
    }

    /**
     * The type filter runs before the considered check. This order matters because export rows
     * created in checkElectricProductionLimit have no "considered" key, and unboxing it would
     * throw NullPointerException.
     */
    public double getConsideredInternalUsedEren() {
        double vt = 0;

        for (Map<String, Object> item: mErenSystems) {
            int use = (int)item.get("Erentype");
            if (use != 5 && use != 6) {//5-eren area; 6-eren exported
                if ((boolean)item.get("considered")) {
                    vt += (double)item.get("Eren");
                }
            }
        }

        return vt;
    }

    /**
     * Exported total across every energy kind.
     */
    public double getTotalErenExp() {
        double vt = 0;
        for (Map<String, Object> item: mErenSystems) {
            int use = (int)item.get("Erentype");
            if (use == 5 || use == 6) {//5-eren area; 6-eren exported
                vt += (double)item.get("Eren");
            }
        }
        return vt;
    }

    /**
     * Exported total limited to rows whose energyp is "Electrica"; every row read here needs an
     * "energyp" key.
     */
    public double getTotalElectricityProductionErenExp() {
        double vt= 0;
        for (Map<String, Object> item: mErenSystems) {
            String fuel = (String)item.get("energyp");

            if (!fuel.equals("Electrica")) continue;

            int use = (int)item.get("Erentype");
            if (use == 5 || use == 6) {//5-eren area; 6-eren exported
                vt += (double)item.get("Eren");
            }
        }
        return vt;
    }

    //for ventilation
    public double getVentilatorFpu() {
        // Fans are electric, so this is the electricity fpu.
        return getElectricityFpu();
    }

    /**
     * Returns the fpu, for the project's region, of the first project fuel with id 1, or 0 if
     * there is none. The consumption methods divide by this value.
     */
    public double getElectricityFpu() {
        Project project = mUnit.getProject();

        List<Fuel> fuelLst = project.getFuelLst();

        for (Fuel fuel: fuelLst) {
            if (fuel.id == 1) {
                return fuel.fpu(project.getRegion());
            }
        }
        return 0.;
    }

    /**
     * Same lookup as getElectricityFpu, returning the fuel's fco2 field, or 0 if there is no fuel
     * with id 1.
     */
    public double getElectricityFco2() {
        Project project = mUnit.getProject();
        List<Fuel> fuelLst = project.getFuelLst();

        for (Fuel fuel: fuelLst) {
            if (fuel.id == 1) {
                return fuel.fco2;
            }
        }
        return 0.;
    }

    /**
     * Ids 3, 6 and 5 serve natural gas, network GPL and bottled GPL. No matching fuel gives 0.
     */
    private double getGasFpu(NetworkGasTypeEn aGtype) {
        Project project = mUnit.getProject();

        List<Fuel> fuelLst = project.getFuelLst();

        for (Fuel fuel: fuelLst) {
            if (fuel.id == 3 && aGtype == NetworkGasTypeEn.NATURAL) {
                return fuel.fpu(project.getRegion());
            }
            if (fuel.id == 6 && aGtype == NetworkGasTypeEn.GPL_NETWORK) {
                return fuel.fpu(project.getRegion());
            }
            if (fuel.id == 5 && aGtype == NetworkGasTypeEn.GPL_BOTTLE) {
                return fuel.fpu(project.getRegion());
            }
        }
        return 0.;
    }

    /**
     * Same id pairing as getGasFpu, returning fco2.
     */
    private double getGasFco2(NetworkGasTypeEn gtype) {
        Project project = mUnit.getProject();
        List<Fuel> fuelLst = project.getFuelLst();

        for (Fuel fuel: fuelLst) {
            if (fuel.id == 3 && gtype == NetworkGasTypeEn.NATURAL) {
                return fuel.fco2;
            }
            if (fuel.id == 6 && gtype == NetworkGasTypeEn.GPL_NETWORK) {
                return fuel.fco2;
            }
            if (fuel.id == 5 && gtype == NetworkGasTypeEn.GPL_BOTTLE) {
                return fuel.fco2;
            }
        }
        return 0.;
    }

    /**
     * Fan energy per m² in primary terms: 500 a year over 100 m² with fpu 2.5 gives 12.5.
     */
    public double getEnergyNeccVentilation() {
        Ventilation vent = mUnit.getVentilation();

        double wvm = vent.getFanElectricalConsumption();//is the same as wvs for ventilation
        double ap = mUnit.getArea();
        double fpu = getVentilatorFpu();

        double res = wvm / ap * fpu;

        return res;
    }

    /**
     * Unrounded, with heating included.
     */
    public double getNtc() {
        return getNtc(false, true);
    }

    public double getNtc(boolean aIsResult) {
        return getNtc(aIsResult, true);
    }

    /**
     * Sums actual heating, cooling, hot water and ventilation per m², subtracts internally used
     * renewable energy and floors the total at 0: 10 + 5 + 30 + 12.5 - 20 = 37.5. With
     * aConsiderHeating false the heating term is 0, which also drops heating renewables. Cooling
     * renewables are dropped for a zero cooling total only from the eJUL_2021 model on.
     */
    public double getNtc(boolean aIsResult, boolean aConsiderHeating) {
        double theat = 0.;
        if (aConsiderHeating) {
            //heatin and cooling result now contains the delta, for ventilation
            theat = getTotalHeatingSystems();
        }

        double tcool = getTotalCoolingSystems();
        double thws = getTotalHwSystems();
        //theating & tcool & ther are now per m2 and per year, no need to divide by ap

        double tvent = getEnergyNeccVentilation();

        boolean considerHeatingEren = true;
        if (DMath.areEqual(theat, 0.)) {
            considerHeatingEren = false;
        }

        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        boolean considerCoolingEren = true;

        // DMath.areEqual is used instead of == so that a cooling total that is only near 0 also
        // counts as none.
        if (DMath.areEqual(tcool, 0.)) {
            //july 2021 remove eren renewable if there is no cooling need
            if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
                considerCoolingEren = false;
            }
        }

        double teren = getTotalErenInternalUseSystems(considerHeatingEren, considerCoolingEren);

        double vt = theat + tcool + thws + tvent - teren;
        if (vt < 0.) {
            vt = 0;
        }

        return DMath.roundResult(vt, aIsResult);//kWh/m^2.ano
    }

    /**
     * Unrounded reference total.
     */
    public double getNt() {
        return getNt(false);
    }

    /**
     * Reference total: sum of the reference results for heating, cooling and hot water, with no
     * ventilation or renewable term.
     */
    public double getNt(boolean aIsResult) {
        double theat = getTotalRefHeatingSystems();
        double tcool = getTotalRefCoolingSystems();
        double thws = getTotalRefHwSystems();

        //theating & tcool & ther are now per m2 and per year

        double vt = theat + tcool + thws;
        return DMath.roundResult(vt, aIsResult);//kWh/m^2.ano
    }

    /**
     * Divides each reference result by the row's actual fpu, giving final energy per m².
     */
    public double getHeatingRefPerformanceValue() {
        double vt = 0;

        for (Map<String, Object> item: mHeatingSystems) {
            double resultref = (double)item.get("resultref");//this energy has syste efficiency
            double fpu = (double)item.get("fpu");

            vt += resultref / fpu;
        }

        return vt;
    }

    /**
     * Final heating energy per m², from result_no_delta, so it is unaffected by heating being left
     * out. For a heat pump covering all of nic 40 with efficiency 4 and fpu 2.5, the non-renewable
     * row gives 40 × 2.5 / 4 / 2.5 = 10 and the renewable row 30 / 1, so the sum is 40.
     */
    public double getHeatingPerformanceValue() {
        double vt = 0;

        for (Map<String, Object> item: mHeatingSystems) {
            double resultref = (double)item.get("result_no_delta");//this energy has syste efficiency
            double fpu = (double)item.get("fpu");

            vt += resultref / fpu;
        }

        return vt;
    }

    /**
     * Percentage of final heating energy met by renewables: type 2 Eren plus the heating share of
     * type 7 rows, per m², divided by getHeatingPerformanceValue. For example, 1200 over 100 m²
     * against 40 gives 30. A performance value of 0 yields Infinity or NaN.
     */
    public double getHeatingPerformanceErenFactor() {
        double ap = mUnit.getArea();
        double eren = 0;

        for (Map<String, Object> item: mErenSystems) {
            if ((int)item.get("Erentype") == 2) {//normal systems 
                eren += (double)item.get("Eren");
            }

            if ((int)item.get("Erentype") == 7) {//electricity production systems 
                eren += (double)item.get("ErenHeating");
            }
        }

        double buildingValue = getHeatingPerformanceValue();

        return eren / ap / buildingValue * 100.;
    }

    /**
     * Cooling counterpart of the heating reference value.
     */
    public double getCoolingRefPerformanceValue() {
        double vt = 0;

        for (Map<String, Object> item: mCoolingSystems) {
            double resultref = (double)item.get("resultref");//this energy has syste efficiency
            double fpu = (double)item.get("fpu");

            vt += resultref / fpu;
        }

        return vt;
    }

    /**
     * Uses result_no_delta, which every cooling row carries, so the summer delta does not affect
     * it.
     */
    public double getCoolingPerformanceValue() {
        double vt = 0;

        for (Map<String, Object> item: mCoolingSystems) {
            double result = (double)item.get("result_no_delta");//this energy has syste efficiency
            double fpu = (double)item.get("fpu");

            vt += result / fpu;
        }

        return vt;
    }

    /**
     * Same percentage as for heating, using type 3 Eren and the cooling share of type 7 rows.
     */
    public double getCoolingPerformanceErenFactor() {
        double ap = mUnit.getArea();
        double eren = 0;

        for (Map<String, Object> item: mErenSystems) {
            if ((int)item.get("Erentype") == 3) {//normal systems 
                eren += (double)item.get("Eren");
            }

            if ((int)item.get("Erentype") == 7) {//electricity production systems 
                eren += (double)item.get("ErenCooling");
            }
        }

        double buildingValue = getCoolingPerformanceValue();

        return eren / ap / buildingValue * 100.;
    }

    /**
     * Hot water counterpart of the reference value, solar and renewable rows adding 0.
     */
    public double getHWRefPerformanceValue() {
        double vt = 0;

        for (Map<String, Object> item: mHwSystems) {
            double resultref = (double)item.get("resultref");//this energy has syste efficiency
            double fpu = (double)item.get("fpu");

            vt += resultref / fpu;
        }

        return vt;
    }

    /**
     * Hot water rows have no result_no_delta, so result is used.
     */
    public double getHWPerformanceValue() {
        double vt = 0;

        for (Map<String, Object> item: mHwSystems) {
            double result = (double)item.get("result");//this energy has syste efficiency
            double fpu = (double)item.get("fpu");

            vt += result / fpu;
        }

        return vt;
    }

    /**
     * Sums fractions rather than energies: fsys of type 1 rows plus ErenHotWaterFrac of type 7
     * rows, as a percentage capped at 100. For example, 0.75 and 0.1 give 85.
     */
    public double getHWPerformanceErenFactor() {
        double vt = 0;

        for (Map<String, Object> item: mErenSystems) {
            if ((int)item.get("Erentype") == 1) {//normal systems 
                vt += (double)item.get("fsys");//eren already in percentage
            }

            if ((int)item.get("Erentype") == 7) {//electricity production systems 
                vt += (double)item.get("ErenHotWaterFrac");//eren already in percentage
            }
        }

        double value = vt * 100.;
        if (value > 100.) {
            value = 100.;
        }

        return value;
    }

    //kgCO2 for heating, cooling, hot water and renewable systems
    public double getTotalCO2() {
        // Every row in the four lists must hold a Double under "co2". The per-m² sum is multiplied
        // by area.
        double vt = 0;

        for (Map<String, Object> item: mHeatingSystems) {
            vt += (double)item.get("co2");
        }

        for (Map<String, Object> item: mErenSystems) {
            vt += (double)item.get("co2");
        }

        for (Map<String, Object> item: mHwSystems) {
            vt += (double)item.get("co2");
        }

        for (Map<String, Object> item: mCoolingSystems) {
            vt += (double)item.get("co2");
        }

        return vt * mUnit.getArea();
    }

    //Critério NZEB
    public boolean isNicForPrimaryEnergyNull() {
        // NZEB test used to leave heating out. Under the eNZEB model the project must lie in
        // winter zone I1; under other models the zone is not checked.
        Project project = mUnit.getProject();
        int processYear = project.getProcessYear();
        int workYear = project.getWorkDateYear();

        boolean isNewBuilding = false;
        if (project.getProcessType() == ProcessTypeEn.NEW) {
            isNewBuilding = true;
        }

        double nic = ((SheetE)mSheets.get("FC.E")).getNic();
        double ni = ((SheetE)mSheets.get("FC.E")).getNi();
        boolean needsI1WinterZone = false;

        CalculationModelEn calculationModel = AddonsKernel.getCalculationMethod(mUnit);
        if (calculationModel == CalculationModelEn.eNZEB) {
            needsI1WinterZone = true;
        }

        if (!needsI1WinterZone || needsI1WinterZone && mUnit.getProject().getWinterZone().equals("I1")) {
            // nic / ni must be at most 0.6 and every window must pass
            // SurroundingKernel.allWindowGtmaxLess015; nic 30 against ni 60 gives 0.5 and passes.
            // With ni 0 and a non-negative nic, the ratio is Infinity or NaN and the check fails.
            if (nic / ni <= 0.6 && SurroundingKernel.allWindowGtmaxLess015(mUnit)) {
                // New buildings pass on the NZEB limit for the public-entity flag and the process
                // year alone.
                if (isNewBuilding) {
                    if (ProjectData.isNZEBLimit(mUnit.mUnitOccupiedByPublicEntity, processYear)) {
                        return true;
                    }
                } else {
                    // Existing buildings with work from 2021 under eNZEB need Ntc without heating
                    // to be at most half of Nt, e.g. 40 against 90 gives 0.44. Their renewable use
                    // must also reach the minimum from DL118Limits.
                    if (workYear >= 2021 && calculationModel == CalculationModelEn.eNZEB) {
                        double ntcWithoutHeating = getNtc(false, false);//do not consider heating
                        double nt = getNt();
                        double rel = ntcWithoutHeating / nt;
                        double currentEren = getTotalErenInternalUseSystems(false);
                        double minimalEren = DL118Limits.getMinErenNzebREH(ntcWithoutHeating, currentEren);

                        if (rel <= 0.5 && currentEren >= minimalEren) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {//old method
                        // Other existing buildings pass once the model is eJUL_2021 or later.
                        if (calculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * With the flag set, heating or cooling renewables are dropped when the matching total, which
     * already includes its delta, is 0. Without it, every internal renewable row counts.
     */
    public double getTotalErenInternalUseSystems(boolean isToCalculateRenHabAfterSep2021) {
        boolean considerHeatingEren = true;
        boolean considerCoolingEren = true;
        if (isToCalculateRenHabAfterSep2021) {//remove eren of systems with no needs
            double theat = getTotalHeatingSystems();//discounted with delta
            double tcool = getTotalCoolingSystems();//discounted with delta

            if (DMath.areEqual(theat, 0.)) {
                considerHeatingEren = false;
            }

            if (DMath.areEqual(tcool, 0.)) {
                considerCoolingEren = false;
            }
        }

        return getTotalErenInternalUseSystems(considerHeatingEren, considerCoolingEren);
    }

    /**
     * Sums per-m² primary results, not Eren energies, over internal rows. Type 7 rows are never
     * skipped here; their heating and cooling shares are weighted by deltas in
     * reviseElectricProductionSystems instead.
     */
    public double getTotalErenInternalUseSystems(boolean aConsiderHeating, boolean aConsiderCooling) {
        double vt = 0;
        for (Map<String, Object> item: mErenSystems) {
            int use = (int)item.get("Erentype");

            if ((use == 2) && !aConsiderHeating) {//if heating consider
                continue;
            }

            if ((use == 3) && !aConsiderCooling) {//if cooling consider
                continue;
            }

            if (use != 5 && use != 6) {//5-eren area; 6-eren exported
                vt += (double)item.get("result");
            }
        }
        return vt;
    }

    /**
     * Reworks each type 7 row against the finished lists. Each use's energy is capped at that
     * use's electric consumption and turned into a share of the use's final energy, then Eren and
     * result are rebuilt. Heating and cooling caps use the no-delta consumptions, and the deltas
     * apply only to result.
     */
    private void reviseElectricProductionSystems() {
        boolean isNicForNtcNull = isNicForPrimaryEnergyNull();
        // Same 0.5 test that createSystems uses to turn cooling off.
        boolean isNvcForNtcNull = getSummerDelta() < 0.5;

        double deltaNic = 1;
        if (isNicForNtcNull) {
            deltaNic = 0.;
        }

        double deltaNvc = 1;
        if (isNvcForNtcNull) {
            deltaNvc = 0.;
        }

        double maxHwsEren = getElectricalConsumptionHWSUse();
        double maxHeatingEren = getElectricalConsumptionHeatingAirConditioningUseNoDelta();
        double maxCoolingEren = getElectricalConsumptionCoolingAirConditioningUseNoDelta();
        getElectricalConsumptionVentilationUse();

        double area = mUnit.getArea();
        double heatingEnergyForFullfill = getHeatingPerformanceValue() * area;
        double coolingEnergyForFullfill = getCoolingPerformanceValue() * area;
        double hotWaterEnergyForFullfill = getHWPerformanceValue() * area;

        for (Map<String, Object> item: mErenSystems) {
            if ((int)item.get("Erentype") == 7) {//electricity production systems 
                double ap = mUnit.getArea();
                double fpu_elect = getElectricityFpu();

                double erenHotWater = (double)item.get("ErenHotWater");
                // Example: 800 for hot water against a consumption of 600 becomes 600; against a
                // hot water final energy of 4000 this gives a fraction of 0.15.
                if (erenHotWater > maxHwsEren) {
                    erenHotWater = maxHwsEren;
                }
                double f = 0.;
                if (hotWaterEnergyForFullfill > 0.0) {
                    f = erenHotWater / hotWaterEnergyForFullfill;
                }
                item.put("ErenHotWater", erenHotWater);
                item.put("ErenHotWaterFrac", f);

                // Ventilation production is neither capped nor turned into a fraction.
                double erenVentilation = (double)item.get("ErenVentilation");

                double erenHeating = 0.;
                erenHeating = (double)item.get("ErenHeating");
                if (erenHeating > maxHeatingEren) {
                    erenHeating = maxHeatingEren;
                }
                f = 0.;
                if (heatingEnergyForFullfill > 0.0) {
                    f = erenHeating / heatingEnergyForFullfill;
                }
                item.put("ErenHeating", erenHeating);
                item.put("ErenHeatingFrac", f);

                double erenCooling = 0.;
                erenCooling = (double)item.get("ErenCooling");
                if (erenCooling > maxCoolingEren) {
                    erenCooling = maxCoolingEren;
                }
                f = 0.;
                if (coolingEnergyForFullfill > 0.0) {
                    f = erenCooling / coolingEnergyForFullfill;
                }
                item.put("ErenCooling", erenCooling);
                item.put("ErenCoolingFrac", f);

                // Example: with hot water 500, ventilation 100, heating 600, cooling 200 and
                // heating left out, result uses 800 while Eren keeps 1400.
                double erenTotal = erenHotWater + erenVentilation + erenHeating * deltaNic + erenCooling * deltaNvc;
                double erenTotalNoDelta = erenHotWater + erenVentilation + erenHeating + erenCooling;

                item.put("Eren", erenTotalNoDelta);//if zero delta value
                item.put("Eren/Ap", erenTotalNoDelta / ap);//if zero delta value
                item.put("result", erenTotal / ap * fpu_elect);
                // A row whose delta-weighted total is under 0.1 is marked not considered. This
                // method never sets a row back to considered.
                if (erenTotal < 0.1) {
                    item.put("considered", false);
                }
                item.put("result_no_delta", erenTotalNoDelta / ap * fpu_elect);
            }
        }
    }
}
