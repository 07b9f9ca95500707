/*
 * Static helpers that split a unit's hot-water, heating, cooling and pool energy needs among the
 * function-level systems inside the unit's TechnicalSystems. Each split first subtracts the energy
 * that solar systems deliver, then assigns the remaining need by each system's declared energy or
 * percentage, scaling shares down when the total offered exceeds the need. The heating and cooling
 * helpers accept an inEditing/changedSystem pair so that a system being edited is counted with its
 * changed copy. Passing -1 as nic or nvc makes them rebuild the sheets on the shared project
 * calculator to obtain the value. Tank limits, capped usable energy, heat-pump Eren and pool
 * reference efficiencies are also computed here.
 */
package net.dalranor.mproj.technicsystems.reh;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.reh.SheetE;
import net.dalranor.mproj.project.calc.reh.SheetF;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.den.SimpleHWSUsageProfileEn;
import net.dalranor.mproj.technicsystems.reh.den.TecSystemEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.DMath;

public class TechnicSystemData {


  /**
   * Returns the share (0..1) of the unit's yearly hot-water need covered by one system: solar
   * systems give their own solar energy over the need, capped at 1; hot-water systems give their
   * season-weighted supply, scaled for oversupply and for the solar share; every other case gives
   * 0.
   */
  public static double getHotWaterFractionForSystem(TechnicalSystemInt system, Unit unit, boolean isResult, boolean countSolarInHW)
  {
    double totalEnerHW = unit.getYearlyHotWaterEnergyNecc(false);
    // A zero need returns at once, which keeps the divisions below from dividing by zero.
    if(totalEnerHW == 0)
      return 0;

    TechnicalSystemTypeEn sistype = system.getSystemType();

    if(sistype == TechnicalSystemTypeEn.eSOLAR)
    {
      SolarTSystem stype = (SolarTSystem)system;
      if (stype.isMakesHotWater())
      {
        double val = DMath.roundResult(stype.gethWEsolar() / totalEnerHW, isResult);
        if(val > 1)
          val = 1;

        return val;
      }
    }

    //calculate total supply from all systems of the unit
    double erenHw =0;
    double convFactor = 1;
    double total_hw_supplied_hs = 0;
    double total_hw_supplied_cs = 0;

    // Season weights from the heating-season months; for example 7 months gives 7/12 ≈ 0.583 and
    // 0.417.
    double heatings_factor = ProjectData.getHeatingSeason(unit.getProject()) / 12.0;
    double coolings_factor = 1.0 - ProjectData.getHeatingSeason(unit.getProject()) / 12.0;
     for(TechnicalSystem tsystem : unit.getTechnicalSystemLst())
     {
       for(TechnicalSystemInt function : tsystem.getSystemLst())
       {
          // With countSolarInHW false, solar energy is not subtracted, so the remaining need stays
          // the full need.
          if(function.getSystemType() == TechnicalSystemTypeEn.eSOLAR && countSolarInHW)
          {
            SolarTSystem stype = (SolarTSystem)function;
            if (stype.isMakesHotWater())
              erenHw += stype.gethWEsolar();
          }
          else if(function.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER)
          {
            CHotWaterTSystem specsys = (CHotWaterTSystem)function;
            // ALL_YEAR supply is split by the season weights; the two single-season profiles go
            // wholly to one season; any other profile is left out of these totals.
            if(specsys.getSimpleProfile() == SimpleHWSUsageProfileEn.ALL_YEAR)
            {
              total_hw_supplied_hs += specsys.getEnergy(false) * heatings_factor;
              total_hw_supplied_cs += specsys.getEnergy(false) * coolings_factor;
            }
            else if(specsys.getSimpleProfile() == SimpleHWSUsageProfileEn.ONLY_HEATING_SEASON)
            {
              total_hw_supplied_hs += specsys.getEnergy(false);
            }
            else if(specsys.getSimpleProfile() == SimpleHWSUsageProfileEn.ONLY_OUTSIDE_HEATING_SEASON)
            {
              total_hw_supplied_cs += specsys.getEnergy(false);

            }
          }
       }
     }

     // Share of the need left after solar; for example a need of 4000 with 1000 solar gives 0.75,
     // and more solar than need gives 0.
     convFactor = (1.0-(erenHw/totalEnerHW));
     if(convFactor < 0)
       convFactor = 0;

     //do not allow overhating?
     double heating_factor = 1;
     double cooling_factor = 1;
     double hs_necc = totalEnerHW * heatings_factor;
     double cs_necc = totalEnerHW * coolings_factor;

     //recalculate
     if(total_hw_supplied_hs > hs_necc)
       heating_factor = hs_necc/total_hw_supplied_hs;

     if(total_hw_supplied_cs > cs_necc)
       cooling_factor = cs_necc/total_hw_supplied_cs;

     // Example: an ALL_YEAR system supplying 3000 with 7/12 heating weight, no oversupply and a
     // convFactor of 0.75 gives 3000 × 0.75 / 4000 = 0.5625.
     if(sistype == TechnicalSystemTypeEn.eHOT_WATER)
     {
       CHotWaterTSystem specsys = (CHotWaterTSystem)system;
       double totalsup = specsys.getEnergy(false);

       double sys_hs = 0;
       double sys_cs = 0;

       if(specsys.getSimpleProfile() == SimpleHWSUsageProfileEn.ALL_YEAR)
       {
         sys_hs = totalsup * heatings_factor * heating_factor;
         sys_cs = totalsup * coolings_factor * cooling_factor;
       }
       else if(specsys.getSimpleProfile() == SimpleHWSUsageProfileEn.ONLY_HEATING_SEASON)
       {
         sys_hs = totalsup * heating_factor;
       }
       else
       {
         sys_cs = totalsup * cooling_factor;
       }

       return DMath.roundResult((sys_hs + sys_cs) * convFactor / totalEnerHW, isResult);
     }

    return 0;
  }

  /**
   * Heating need for splitting: nic per area times the unit area for EHSC units, otherwise times
   * getRecsData().getAp(true); nic = -1 rebuilds the REH sheets on the global calculator and reads
   * nic from sheet E.
   */
  public static double getHeatingNeccForFraction(Unit unit, double nic)
  {
    double totalEnerHeating = 0;
    if(nic == -1)
    {
      ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
      calculator.createREHSheets(unit);
      SheetE sheete = calculator.getSheetE();
      nic = sheete.getNic(true);
    }

    if(unit.getUnitType() == UnitTypeEn.EHSC)
      totalEnerHeating = nic * unit.getArea();
    else
      totalEnerHeating = nic * unit.getRecsData().getAp(true);

    return totalEnerHeating;
  }


  /**
   * Returns 1.0 (full) when nic or the heating need is 0; solar systems give their heating solar
   * energy over the need, capped at 1; air-conditioning systems that make heating give their
   * percentage, reduced by the solar share and by the supply factor.
   */
  public static double getHeatingFractionForSystem(TechnicalSystemInt system, Unit unit, double nic, boolean isResult, TechnicalSystem inEditing, TechnicalSystem changedSystem)
  {
    if(nic == 0)
    {
      //full
      return 1.0;
    }

    double totalEnerHeating = getHeatingNeccForFraction(unit, nic);
    if(totalEnerHeating == 0)
    {
      //full
      return 1.0;
    }
    TechnicalSystemTypeEn sistype = system.getSystemType();

    if(sistype == TechnicalSystemTypeEn.eSOLAR)
    {
      SolarTSystem stype = (SolarTSystem)system;
      if (stype.isMakesHeating())
      {
        double val = DMath.roundResult(stype.getHeatingEsolar() / totalEnerHeating, isResult);
        if(val > 1)
          val = 1;

        return val;
      }
    }

    //calculate total solar heating from all systems of the unit
    double erenHeat = 0;
    double convErenFactor = 1;

    // Capped at 1, so declared percentages summing above 100 are scaled down but sums below 100
    // are never scaled up; for example 80 + 70 = 150 gives 100/150 ≈ 0.667, so the 80 % system
    // gets about 0.533.
    double convExtraFactor = heatingSupplyFactor(unit, inEditing, changedSystem);
    if (convExtraFactor > 1)
      convExtraFactor = 1;

     // Unlike hot water, every solar system that makes heating is always subtracted here.
     for(TechnicalSystem tsystem : unit.getTechnicalSystemLst())
     {
       for(TechnicalSystemInt function : tsystem.getSystemLst())
       {
          if(function.getSystemType() == TechnicalSystemTypeEn.eSOLAR)
          {
            SolarTSystem stype = (SolarTSystem)function;
            if (stype.isMakesHeating())
            {
              erenHeat += stype.getHeatingEsolar();
            }
          }
       }
     }

     convErenFactor = (1.0-(erenHeat/totalEnerHeating));
     if(convErenFactor < 0)
       convErenFactor = 0;

     // Both heating and cooling types are AirConditioningTSystem; one that does not make heating
     // returns 0.
     if(sistype == TechnicalSystemTypeEn.eHEATING || sistype == TechnicalSystemTypeEn.eCOOLING)
     {
       AirConditioningTSystem specsys = (AirConditioningTSystem)system;

       if(specsys.isMakesHeating())
       {
         double heatperc = specsys.getHeatingPercentage() * convErenFactor / 100.0 * convExtraFactor; //to convert to 100% correct values
         return DMath.roundResult(heatperc, isResult);
       }
     }

    return 0;
  }

  /**
   * Sums the heating percentages of all heating-capable air-conditioning functions in the unit and
   * returns 100 divided by that sum; for example a sum of 50 gives 2.0, which callers cap at 1.
   */
  public static double heatingSupplyFactor(Unit unit, TechnicalSystem inEditing, TechnicalSystem changedSystem)
  {
    double totalEnerHeatingSuppliedPerc = 0;

    double convExtraFactor = 1;

    for(TechnicalSystem tsystem : unit.getTechnicalSystemLst())
    {
      // When both are given, the edited system is matched by identity and its changed copy is
      // counted in its place.
      if(inEditing != null && changedSystem != null)
        if(tsystem == inEditing)
          tsystem = changedSystem;

      for(TechnicalSystemInt function : tsystem.getSystemLst())
      {
        if((function.getSystemType() == TechnicalSystemTypeEn.eHEATING) ||
          (function.getSystemType() == TechnicalSystemTypeEn.eCOOLING))
        {
          AirConditioningTSystem specsys = (AirConditioningTSystem)function;

          if(specsys.isMakesHeating())
          {
            totalEnerHeatingSuppliedPerc += specsys.getHeatingPercentage();
          }
        }
      }
    }

    // With only changedSystem given, it is treated as a system not yet in the unit and its
    // percentages are added on top.
    if(inEditing==null && changedSystem != null)
    {
      for(TechnicalSystemInt function : changedSystem.getSystemLst())
      {
        if((function.getSystemType() == TechnicalSystemTypeEn.eHEATING) ||
          (function.getSystemType() == TechnicalSystemTypeEn.eCOOLING))
        {
          AirConditioningTSystem specsys = (AirConditioningTSystem)function;

          if(specsys.isMakesHeating())
          {
            totalEnerHeatingSuppliedPerc += specsys.getHeatingPercentage();
          }
        }
      }
    }

    // A sum of 0 gives positive infinity in double arithmetic, which callers then cap to 1.
    convExtraFactor = 100.0 / totalEnerHeatingSuppliedPerc; //to convert to 100% correct values
    return convExtraFactor;
  }

  /**
   * Cooling counterpart of the heating fraction: nvc = -1 reads nvc from sheet F, and nvc = 0
   * returns 1.0; no solar share is subtracted, so only the supply factor scales the percentage.
   */
  public static double getCoolingFractionForSystem(TechnicalSystemInt system, Unit unit, double nvc, boolean isResult, TechnicalSystem inEditing, TechnicalSystem changedSystem)
  {
    if(nvc == -1)
    {
      ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
      calculator.createREHSheets(unit);
      SheetF sheetf = calculator.getSheetF();
      nvc = sheetf.getNvc(true);
    }

    if(nvc == 0)
    {
      //full
      return 1.0;
    }

    TechnicalSystemTypeEn sistype = system.getSystemType();

     double convFactor = 1;
     double convExtraFactor = coolingSupplyFactor(unit, inEditing, changedSystem);
     if (convExtraFactor > 1)
       convExtraFactor = 1;

     if((sistype == TechnicalSystemTypeEn.eCOOLING) || (sistype == TechnicalSystemTypeEn.eHEATING))
     {
       AirConditioningTSystem specsys = (AirConditioningTSystem)system;

       if(specsys.isMakesCooling())
       {
         double coolperc = specsys.getCoolingPercentage() * convFactor / 100.0 * convExtraFactor; //to convert to 100% correct values
         return DMath.roundResult(coolperc, isResult);
       }
     }

    return 0;
  }

  /**
   * Same counting and edit-replacement rules as heatingSupplyFactor, applied to cooling
   * percentages of cooling-capable functions.
   */
  public static double coolingSupplyFactor(Unit unit, TechnicalSystem inEditing, TechnicalSystem changedSystem)
  {
    double totalEnerCoolingSuppliedPerc = 0;

    double convExtraFactor = 1;

    for(TechnicalSystem tsystem : unit.getTechnicalSystemLst())
    {
      if(inEditing != null && changedSystem != null)
        if(tsystem == inEditing)
          tsystem = changedSystem;

      for(TechnicalSystemInt function : tsystem.getSystemLst())
      {
        if((function.getSystemType() == TechnicalSystemTypeEn.eHEATING) ||
          (function.getSystemType() == TechnicalSystemTypeEn.eCOOLING))
        {
          AirConditioningTSystem specsys = (AirConditioningTSystem)function;

          if(specsys.isMakesCooling())
          {
            totalEnerCoolingSuppliedPerc += specsys.getCoolingPercentage();
          }
        }
      }
    }

    if(inEditing==null && changedSystem != null)
    {
      for(TechnicalSystemInt function : changedSystem.getSystemLst())
      {
        if((function.getSystemType() == TechnicalSystemTypeEn.eHEATING) ||
          (function.getSystemType() == TechnicalSystemTypeEn.eCOOLING))
        {
          AirConditioningTSystem specsys = (AirConditioningTSystem)function;

          if(specsys.isMakesCooling())
          {
            totalEnerCoolingSuppliedPerc += specsys.getCoolingPercentage();
          }
        }
      }
    }

    convExtraFactor = 100.0 / totalEnerCoolingSuppliedPerc; //to convert to 100% correct values
    return convExtraFactor;
  }

  //limit by tank volume for system type 16 with a tank, -1 otherwise
  public static double getQprLimit(CHotWaterTSystem system)
  {
    // Each volume band uses (a + b × V^0.4) × 24 / 1000; for example V = 100 gives 100^0.4 ≈ 6.31,
    // so (21 + 65.18) × 0.024 ≈ 2.07.
    double res = -1;

    if(system.getGlobalSys().getSystemType() == 16)
    {
      if(system.hasTank())
      {
        double volume = system.getTankVolume();
        if(volume<=200)
        {
          res = (21 + 10.33 * Math.pow(volume, 0.4)) * 24.0 / 1000.0; //convert in kw
        }
        else if(volume <= 500)
        {
          res = (26 + 13.66 * Math.pow(volume, 0.4)) * 24.0 / 1000.0; //convert in kw
        }
        else if(volume <= 1000)
        {
          res = (31 + 16.66 * Math.pow(volume, 0.4)) * 24.0 / 1000.0; //convert in kw
        }
        else if(volume <= 2000)
        {
          res = (38 + 16.66 * Math.pow(volume, 0.4)) * 24.0 / 1000.0; //convert in kw
        }
        else
        {
          res = (38 + 16.66 * Math.pow(volume, 0.4)) * 24.0 / 1000.0; //convert in kw
        }
      }
    }
    // The -1 marker for "no limit" also passes through the rounding.
    return DMath.roundf(res, 2);
  }

  /**
   * Usable energy together with a flag that tells whether it was capped at the maximum.
   */
  public static class QusableResult
  {
    public double m_qusable = 0;
    public boolean m_isMax = false;
  }

  /**
   * Maximum = fnecc × nic_nvc × area, using the principal area for ESSC units; maxNecc forces that
   * maximum, otherwise hhp × power × equalparts is capped by it; for example 1 × 50 × 100 = 5000
   * against 1000 × 3 × 2 = 6000 gives 5000 with m_isMax true.
   */
  public static QusableResult getQusable(Unit unit, double nic_nvc, double fnecc, boolean maxNecc, double hhp, double power, int equalparts) {
    QusableResult result = new QusableResult();

    double area = unit.getArea();
    if(unit.getUnitType() == UnitTypeEn.ESSC)
      area = unit.getPrincipalArea();

    double max = fnecc * nic_nvc * area;

    if(maxNecc == true)
    {
      result.m_qusable = max;
      result.m_isMax = true;
    }
    else
    {
      double quse = hhp * power * equalparts;
      if(quse>max)
      {
        result.m_qusable = max;
        result.m_isMax = true;
      }
      else
      {
        result.m_qusable = quse;
        result.m_isMax = false;
      }
    }

    return result;
  }

  /**
   * For example qusable 4000 with spf 4 gives 4000 × 0.75 = 3000, while spf 2.4 gives 0.
   */
  public static double getHeatPumpEren(double qusable, double spf) {
    if (spf >= 2.5)
      return qusable * (1 - 1/spf);

    return 0;
  }

  public static double getPoolEnergyFactorWithoutSolar(Unit unit) {
        return getPoolEnergyFactor(unit, false);
  }

  /**
   * Returns the factor that scales every pool system's share so that the shares plus optional
   * solar energy do not exceed the pool need; it is 1 unless they overshoot.
   */
  public static double getPoolEnergyFactor(Unit unit, boolean considerSolar) {
    double solar_energy = 0;
    double affect_factor = 1;
    double total_pool_enegy = unit.getPoolHotWaterEnergy();
    double total_extra_solar = 0;

    for (TechnicalSystem system: unit.getTechnicalSystemLst()){
      for (TechnicalSystemInt stsys : system.getSystemLst()){
        if(stsys.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING){
          PoolHeatingTSystem psys = (PoolHeatingTSystem) stsys;
          // Raw portions are summed here, without the clamp the getters apply.
          total_extra_solar += psys.m_neccPortion * total_pool_enegy;
        }
      }
    }
    if(considerSolar){
      solar_energy = unit.getPoolHotWaterEnergySolar();
    }

    //ce preko
    if(total_extra_solar + solar_energy > total_pool_enegy){
       // Example: need 10000, portions 0.7 + 0.6 give 13000, solar 2000 gives 8000 / 13000 ≈
       // 0.615; solar at or above the need gives 0.
       affect_factor = Math.max(0, (total_pool_enegy - solar_energy) / total_extra_solar);
    }
    return affect_factor;
  }

  public static double getPoolSolarFulfill(Unit unit, SolarTSystem system){
    double totalNecc = unit.getPoolHotWaterEnergy();
    // Share of the pool need covered by this solar system, capped at 1 below.
    double fulfill = system.getPoolEsolar()/ totalNecc;

    //ce preko ni dovoljeno
    if(fulfill > 1)
      fulfill = 1;

    return fulfill;
  }

  /**
   * Picks a fixed reference value by the master system's type and fuel; the burning-fuel check
   * comes before the heater check, and 0 is returned when no case matches.
   */
  public static double getPoolReferenceEff(PoolHeatingTSystem system){
    TechnicalSystem masterSystem = system.m_globalSystem;

    if(masterSystem.getSystemType() <= 13){
      return 2.8;
    }
    else if(masterSystem.getFuel() != null && Fuel.isBurningFuel(masterSystem.getFuel())){
       Unit unit  = masterSystem.getUnit();
       if(unit != null){
         Project project = unit.getProject();
         if(project != null){
           // The project must exist, but the model is looked up from the unit; only eDEC_2013
           // gives the lower value.
           if(AddonsKernel.getCalculationMethod(unit) == CalculationModelEn.eDEC_2013)
             return 0.86;
         }
       }

       return 0.89;
    }
    else if(masterSystem.getSystemType() == TecSystemEn.HEATER.toValue()){
       return 0.95;
    }
    
    return 0;
  }

}
