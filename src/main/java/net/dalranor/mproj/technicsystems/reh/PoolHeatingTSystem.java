/*
 * Models one pool-heating function attached to a parent TechnicalSystem, keeping its power,
 * percent efficiency, share of the unit's pool energy and mode flags, and copying them to and from
 * a JSON map. getEnergyConsumption multiplies getCorrectedFulfillNecc (the share scaled by a
 * unit-wide factor from TechnicSystemData) by the unit's pool hot-water energy, then divides by
 * getCorrectedEfficiency. getEren reuses those same methods. Every calculation reads the unit,
 * fuel, age and install date through m_globalSystem, so that field must be set by the constructor
 * or by setGlobalSystem first.
 */
package net.dalranor.mproj.technicsystems.reh;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;

import org.json.simple.JSONObject;

public class PoolHeatingTSystem extends DescriptionObject implements Cloneable, TechnicalSystemInt
{
  public TechnicalSystemTypeEn m_stype = TechnicalSystemTypeEn.ePOOL_HEATING;
  public double   m_power = 0;
  public double   m_efficiency = 100;
  public boolean  m_isScop = true;
  /**
   * Share of the unit's pool energy this system covers, meant as 0..1; the getters clamp values
   * above 1 and store the clamped value, while getPoolEnergyFactor sums the raw values over every
   * pool system of the unit.
   */
  public double   m_neccPortion = 1.0;
  public boolean  m_useHeatPumpEren = true; //only for heat pumps
  /**
   * When true, getCorrectedEfficiency always takes the default-yield path and passes 0 instead of
   * m_efficiency to the lookup.
   */
  public boolean  m_isDefaultEfficiency = false;

  public TechnicalSystem           m_globalSystem = null;

  public PoolHeatingTSystem(TechnicalSystem parent)
  {
    m_globalSystem = parent;
  }

  /**
   * The object from super.clone() is returned unchanged and m_globalSystem is not reassigned, so
   * call setGlobalSystem when the copy belongs to another parent.
   */
  @Override
  public PoolHeatingTSystem clone() throws CloneNotSupportedException {
      PoolHeatingTSystem obj =  (PoolHeatingTSystem)super.clone();
      return obj;
  }

  @Override
  public void toJSon(JSONObject json, JSonConvertTypeEn atype)
  {
    //id for types
    json.put("__TYPE__", JSonObjectTypeEn.POOL_HEATING);
    json.put("__ID__", 0);

    json.put("Name", m_name);
    json.put("Description", m_description);
    json.put("Id", m_Id);

    // The enum object is stored as is; updateFromJSon casts Stype straight back to
    // TechnicalSystemTypeEn without parsing, so a round trip only works while the map still holds
    // the enum.
    json.put("Stype", m_stype);
    json.put("Power", m_power);
    json.put("Efficiency", m_efficiency);
    json.put("IsScop", m_isScop);
    json.put("NeccPortion", m_neccPortion);
    json.put("UseHeatPumpEren", m_useHeatPumpEren);
    json.put("IsDefaultEfficiency", m_isDefaultEfficiency);
  }

  @Override
  public void updateFromJSon(JSONObject json)
  {
    // Only keys present in the map are applied, and unknown keys are ignored; numeric values must
    // be Double and flags Boolean, because a Long or a null would fail on the cast or on unboxing.
    Iterator iter = json.entrySet().iterator();
    while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        String key = (String)entry.getKey();
        switch (key)
        {
          case "Name":
            m_name = (String)entry.getValue();
            break;
          case "Description":
            m_description = (String)entry.getValue();
            break;
          case "Id":
            m_Id = (String)entry.getValue();
            break;
          case "Stype":
            m_stype = (TechnicalSystemTypeEn)entry.getValue();
            break;
          case "Power":
            m_power = (Double)entry.getValue();
            break;
          case "Efficiency":
            m_efficiency = (Double)entry.getValue();
            break;
          case "IsScop":
            m_isScop = (Boolean)entry.getValue();
            break;
          case "NeccPortion":
            m_neccPortion = (Double)entry.getValue();
            break;
          case "UseHeatPumpEren":
           m_useHeatPumpEren = (Boolean)entry.getValue();
           break;
          case "IsDefaultEfficiency":
            m_isDefaultEfficiency = (Boolean)entry.getValue();
            break;
        }
    }
  }

  public TechnicalSystem globalSystem()
  {
    return m_globalSystem;
  }

  public void setGlobalSystem(TechnicalSystem system)
  {
    m_globalSystem = system;
  }

  @Override
  public TechnicalSystemTypeEn getSystemType() {
    return m_stype;
  }


  //corrected necc part, without solar contribution
  public double getCorrectedReferenceFulfillNecc()
  {
    if(m_neccPortion > 1.0)
      m_neccPortion = 1.0;

    // Example: portion 0.6 with a unit pool factor of 0.8 gives a fulfilled share of 0.48.
    double pool_factor = TechnicSystemData.getPoolEnergyFactorWithoutSolar(m_globalSystem.getUnit());
    return m_neccPortion * pool_factor;
  }

  //corrected necc part, considering solar contribution
  public double getCorrectedFulfillNecc()
  {
    if(m_neccPortion > 1.0)
      m_neccPortion = 1.0;

    double pool_factor = TechnicSystemData.getPoolEnergyFactor(m_globalSystem.getUnit(), true);
    return m_neccPortion * pool_factor;
  }

  public double getEnergyConsumption()
  {
    Unit unit = m_globalSystem.getUnit();
    // Energy this system must deliver; for example 0.5 × 10000 = 5000.
    double systemEnergy = getCorrectedFulfillNecc() * unit.getPoolHotWaterEnergy();

    // The zero check writes 0.1 into the stored field before the corrected efficiency is read; the
    // later guard covers a corrected value of 0, which is possible on the default path.
    if (m_efficiency==0)
      m_efficiency = 0.1;

    double corr_eff = getCorrectedEfficiency() / 100.0;
    if (corr_eff == 0)
      corr_eff = 0.001;
    // Example: a corrected efficiency of 250 % gives 2.5, so 5000 / 2.5 = 2000.
    double systemEnergyConsumption = systemEnergy / corr_eff;
    return systemEnergyConsumption;
  }

  public double getEren()
  {
    // For heat pumps the corrected efficiency is used as the SPF, with the same formula as
    // TechnicSystemData.getHeatPumpEren; for example 300 % gives 3.0 and 6000 × (1 − 1/3) = 4000,
    // while anything below 2.5 falls through to 0.
    if(m_useHeatPumpEren)
    {
      Unit unit = m_globalSystem.getUnit();
      double corr_eff = getCorrectedEfficiency() / 100.0;

      double qusable = getCorrectedFulfillNecc() * unit.getPoolHotWaterEnergy();
      if (corr_eff >= 2.5)
        return qusable * (1 - 1/corr_eff);
    }
    else
    {
      // Otherwise the whole consumption counts, but only when the fuel exists and its fco2 is 0; a
      // null fuel gives 0.
      Fuel fuel = m_globalSystem.getFuel();
      if(fuel!=null && fuel.fco2 == 0)
        return getEnergyConsumption();
    }

    return 0;
  }

  //efficiency in percent; default yield from data for newer calculation models or default efficiency
  public double getCorrectedEfficiency()
  {
    // Used when the unit is null, so the default-yield path is taken.
    CalculationModelEn calculationModelEn = CalculationModelEn.eJUL_2021;

    Unit unit = m_globalSystem.getUnit();
    if(unit != null)
    {
      calculationModelEn = AddonsKernel.getCalculationMethod(unit);
    }
    // Models are compared by toValue, so any model whose value is at or after eJUL_2021 takes the
    // default-yield path.
    if(m_isDefaultEfficiency || calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue())
    {
      double age =  globalSystem().getAge();
      int type =  globalSystem().getSystemType();
      Fuel fuel = globalSystem().getFuel();

      Calendar cal = Calendar.getInstance();
      // If no install date exists, the current year is used.
      if(globalSystem().getInstallDate(true) != null)
        cal.setTime(globalSystem().getInstallDate(true));
      else
        cal.setTime(new Date());

      int year = cal.get(Calendar.YEAR);

      double seff = m_efficiency/100;
      if(m_isDefaultEfficiency == true)
        seff = 0;

      double coorYield = ProjectData.getDefaultSystemYieldFromData(type, age, year, fuel, seff, 0.0, calculationModelEn);

      // If the lookup yields 0, the entered ratio is used instead; for example m_efficiency 90
      // gives 0.9 and a result of 90. With the default flag set, the result is 0.
      if(coorYield == 0)
        coorYield = seff;
      return coorYield*100;
    }
    else
    {
      // Older models without the default flag return the entered percentage unchanged.
      return m_efficiency;
    }
  }

}
