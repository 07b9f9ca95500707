/*
 * Models the hot water part of a technical system and turns its inputs into yearly figures:
 * supplied share or energy, usable heat, corrected efficiency and renewable energy. Supply is
 * stored either as a percent or as an energy amount, and getPercent and getEnergy each derive the
 * inactive form from the unit's yearly hot water need, reached through the parent m_globalSystem.
 * getEren builds on getCorrectedEfficiency and, for system types up to 13, on getQusable, which
 * also records in m_qusableByQa whether its result hit the cap. getPercent, getEnergy, getQusable
 * and getEren read the parent system, so it must be set before they are called. The input fields
 * round-trip through toJSon and updateFromJSon.
 */
package net.dalranor.mproj.technicsystems.reh;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.technicsystems.reh.den.HeatPumpHWSQusProfileEn;
import net.dalranor.mproj.technicsystems.reh.den.SimpleHWSUsageProfileEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.DMath;

import org.json.simple.JSONObject;

/**
 * Hot water subsystem that hangs off one TechnicalSystem and reads unit, fuel, type number, age
 * and install date from it.
 */
public class CHotWaterTSystem extends DescriptionObject implements Cloneable, TechnicalSystemInt
{

    public double m_powerOutput = 0;
    public double m_tankVolume = 0;
    public boolean m_hasTank = false;
    /**
     * Selects which of m_percent or m_energy is the stored input; the other is derived on demand,
     * and toJSon writes only the selected one.
     */
    public boolean m_isSupplyPercent = true;
    /**
     * Percent of the unit's yearly hot water need, read only while m_isSupplyPercent is true.
     */
    public double m_percent = 100;
    public double m_energy = 0;
    /**
     * Percent scale, so 100 stands for a factor of 1.0; getEfficiency may overwrite it from
     * m_qprsol.
     */
    public double m_efficiency = 100;
    /**
     * When not taken from the unit, a value of 10 or more counts as insulated in
     * getCorrectedEfficiencyWithPipeInsulation.
     */
    public int m_pipeInsulation = 10;
    public boolean m_pipeInsulationFromFraction = true;
    /**
     * Fixed type tag returned by getSystemType; it is not written to JSON.
     */
    public final TechnicalSystemTypeEn m_stype = TechnicalSystemTypeEn.eHOT_WATER;
    /**
     * Parent system; the calculations read its unit, fuel, numeric system type, age, install date
     * and number of equal parts.
     */
    public TechnicalSystem m_globalSystem = null;
    public double m_qprsol = 0;
    /**
     * Scales the supply percent by heating season share in getEnergy; getPercent does not apply
     * it.
     */
    public SimpleHWSUsageProfileEn m_simpleProfile = SimpleHWSUsageProfileEn.ALL_YEAR;
    public boolean m_isDefaultYield = false;
    public boolean m_isEfficiencyByQpr = false;

    /**
     * With _UNKNOWN, getQusable uses the fraction-based maximum instead of the profile's reference
     * value.
     */
    public HeatPumpHWSQusProfileEn m_profile
            = HeatPumpHWSQusProfileEn._UNKNOWN;
    public boolean m_useHeatPumpEren = true;
    /**
     * Written only by getQusable, so qusableByQa reflects the most recent getQusable call.
     */
    public boolean m_qusableByQa = false;

    public CHotWaterTSystem(TechnicalSystem aParent)
    {
        super();
        m_globalSystem = aParent;
    }

    @Override
    public CHotWaterTSystem clone() throws CloneNotSupportedException
    {
        return (CHotWaterTSystem) super.clone();
    }

    @Override
    public void toJSon(JSONObject aJson, JSonConvertTypeEn atype)
    {
        // The ID is always written as 0, whatever m_Id holds.
        aJson.put("__TYPE__", JSonObjectTypeEn.HOT_WATER);
        aJson.put("__ID__", 0);
        aJson.put("Name", this.m_name);
        aJson.put("Description", this.m_description);
        aJson.put("Id", this.m_Id);
        aJson.put("PowerOutput", this.m_powerOutput);
        aJson.put("TankVolume", this.m_tankVolume);
        aJson.put("HasTank", this.m_hasTank);
        aJson.put("IsSupplyPercent", this.m_isSupplyPercent);
        // Only the active supply form is written, so after a round trip the other field keeps
        // whatever value it already had.
        if (this.m_isSupplyPercent)
        {
            aJson.put("Percent", this.m_percent);
        }
        else
        {
            aJson.put("Energy", this.m_energy);
        }
        aJson.put("Efficiency", this.m_efficiency);
        aJson.put("PipeInsulation", this.m_pipeInsulation);
        aJson.put("PipeInsulationFromFraction", this.m_pipeInsulationFromFraction);
        aJson.put("Qprsol", this.m_qprsol);
        // Enum values are stored as objects, which updateFromJSon casts back directly.
        aJson.put("SimpleProfile", this.m_simpleProfile);
        aJson.put("IsDefaultYield", this.m_isDefaultYield);
        aJson.put("IsEfficiencyByQpr", this.m_isEfficiencyByQpr);
        aJson.put("Profile", this.m_profile);
        aJson.put("UseHeatPumpEren", this.m_useHeatPumpEren);
    }

    @Override
    public void updateFromJSon(JSONObject aJson)
    {
        // Each key sets one field on its own, so entry order does not matter; absent keys leave
        // fields unchanged and unknown keys are skipped.
        Iterator iter = aJson.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();

            switch (key)
            {
                case "Name":
                {
                    this.m_name = (String) entry.getValue();
                    break;
                }
                case "Description":
                {
                    this.m_description = (String) entry.getValue();
                    break;
                }
                case "Id":
                {
                    this.m_Id = (String) entry.getValue();
                    break;
                }
                case "PowerOutput":
                {
                    // The cast needs a boxed Double; any other number type in the map throws
                    // ClassCastException.
                    this.m_powerOutput = (Double) entry.getValue();
                    break;
                }
                case "TankVolume":
                {
                    this.m_tankVolume = (Double) entry.getValue();
                    break;
                }
                case "HasTank":
                {
                    this.m_hasTank = (Boolean) entry.getValue();
                    break;
                }
                case "IsSupplyPercent":
                {
                    this.m_isSupplyPercent = (Boolean) entry.getValue();
                    break;
                }
                case "Percent":
                {
                    this.m_percent = (Double) entry.getValue();
                    break;
                }
                case "Energy":
                {
                    this.m_energy = (Double) entry.getValue();
                    break;
                }
                case "Efficiency":
                {
                    this.m_efficiency = (Double) entry.getValue();
                    break;
                }
                case "PipeInsulation":
                {
                    // Unlike the other numeric keys, this one must hold an Integer.
                    this.m_pipeInsulation = (Integer) entry.getValue();
                    break;
                }
                case "PipeInsulationFromFraction":
                {
                    this.m_pipeInsulationFromFraction = (Boolean) entry.getValue();
                    break;
                }
                case "Qprsol":
                {
                    this.m_qprsol = (Double) entry.getValue();
                    break;
                }
                case "SimpleProfile":
                {
                    // Expects the enum instance itself, as toJSon stores it, not its name.
                    this.m_simpleProfile = (SimpleHWSUsageProfileEn) entry.getValue();
                    break;
                }
                case "IsDefaultYield":
                {
                    this.m_isDefaultYield = (Boolean) entry.getValue();
                    break;
                }
                case "IsEfficiencyByQpr":
                {
                    this.m_isEfficiencyByQpr = (Boolean)entry.getValue();
                    break;
                }
                case "Profile":
                {
                    this.m_profile = (HeatPumpHWSQusProfileEn) entry.getValue();
                    break;
                }
                case "UseHeatPumpEren":
                {
                    this.m_useHeatPumpEren = (Boolean)entry.getValue();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    }

    @Override
    public TechnicalSystemTypeEn getSystemType()
    {
        return m_stype;
    }
    
    public boolean getUseHeatPumpEren()
    {
        return this.m_useHeatPumpEren;
    }
    
    public void setUseHeatPumpEren(boolean _val)
    {
        this.m_useHeatPumpEren = _val;
    }
    
    public HeatPumpHWSQusProfileEn getHeatPumpErenQusableProfile()
    {
        return this.m_profile;
    }
    
    public void setHeatPumpErenQusableProfile(HeatPumpHWSQusProfileEn _val)
    {
        this.m_profile = _val;
    }

    public boolean isPipeInsulationFromFraction()
    {
        return m_pipeInsulationFromFraction;
    }

    public void setPipeInsulationFromFraction(boolean _fromFraction)
    {
        m_pipeInsulationFromFraction = _fromFraction;
    }

    public boolean isEfficiencyByQpr()
    {
        return m_isEfficiencyByQpr;
    }

    public void setEfficiencyByQpr(boolean _isEfficiencyByQpr)
    {
        m_isEfficiencyByQpr = _isEfficiencyByQpr;
    }

    /**
     * Get variable m_powerOutput
     *
     * @return the m_powerOutput
     */
    public double getPowerOutput()
    {
        return m_powerOutput;
    }

    /**
     * Set variable m_powerOutput
     *
     * @param _powerOutput the powerOutput to set
     */
    public void setPowerOutput(double _powerOutput)
    {
        this.m_powerOutput = _powerOutput;
    }

    /**
     * Get variable m_tankVolume
     *
     * @return the m_tankVolume
     */
    public double getTankVolume()
    {
        return m_tankVolume;
    }

    /**
     * Set variable m_tankVolume
     *
     * @param _tankVolume the tankVolume to set
     */
    public void setTankVolume(double _tankVolume)
    {
        this.m_tankVolume = _tankVolume;
    }

    /**
     * Get variable m_hasTank
     *
     * @return the m_hasTank
     */
    public boolean hasTank()
    {
        return m_hasTank;
    }

    /**
     * Set variable m_hasTank
     *
     * @param _hasTank the hasTank to set
     */
    public void setHasTank(boolean _hasTank)
    {
        this.m_hasTank = _hasTank;
    }

    /**
     * Get variable m_efficiency; for system type 16 with efficiency by Qpr
     * it is first derived from m_qprsol
     *
     * @return the m_efficiency
     */
    public double getEfficiency()
    {
        // For system type 16 with efficiency by Qpr, the value is recomputed from m_qprsol and
        // stored, so later reads and toJSon see it; for example m_qprsol 1.2 is not below 1.0 but
        // is below 1.5, giving 95.
        if (m_globalSystem.getSystemType() == 16)
        {
            if (m_isEfficiencyByQpr)
            {
                if (m_qprsol < 1.0)
                {
                    m_efficiency = 97.0;
                }
                else if (m_qprsol < 1.5)
                {
                    m_efficiency = 95.0;
                }
                else
                {
                    m_efficiency = 93.0;
                }
            }
        }
        return m_efficiency;
    }

    /**
     * Set variable m_efficiency
     *
     * @param _efficiency the efficiency to set
     */
    public void setEfficiency(double _efficiency)
    {
        this.m_efficiency = _efficiency;
    }

    /**
     * Get variable m_pipeInsulation
     *
     * @return the m_pipeInsulation
     */
    public int getPipeInsulation()
    {
        return m_pipeInsulation;
    }

    /**
     * Get pipe insulation used in calculation
     *
     * @return 10 if taken from the unit and the unit's hot water insulation is set, else the m_pipeInsulation
     */
    public int getCalculationPipeInsulation()
    {
        // Returns 10 only when the value comes from the unit and the unit's insulation flag is
        // set; in every other case the stored m_pipeInsulation is used.
        if (this.m_pipeInsulationFromFraction)
        {
            Unit unit = this.m_globalSystem.getUnit();
            if (unit.m_hotWaterInsulationRt025)
            {
                return 10;
            }
        }
        return m_pipeInsulation;
    }

    /**
     * Set variable m_pipeInsulation
     *
     * @param _pipeInsulation the pipeInsulation to set
     */
    public void setPipeInsulation(int _pipeInsulation)
    {
        this.m_pipeInsulation = _pipeInsulation;
    }

    /**
     * Get variable
     *
     * @return Global system to which this hotwater subsystem belongs
     */
    public TechnicalSystem getGlobalSys()
    {
        return m_globalSystem;
    }

    /**
     * Set variable
     *
     * @param _globalSys Global system to set
     */
    public void setGlobalSys(TechnicalSystem _globalSys)
    {
        this.m_globalSystem = _globalSys;
    }

    /**
     * Get variable m_qprsol
     *
     * @return the m_qprsol
     */
    public double getQprsol()
    {
        return m_qprsol;
    }

    /**
     * Set variable m_qprsol
     *
     * @param _qprsol the qprsol to set
     */
    public void setQprsol(double _qprsol)
    {
        this.m_qprsol = _qprsol;
    }

    /**
     * Get variable m_isSupplyPercent
     *
     * @return the m_isSupplyPercent
     */
    public boolean isSupplyPercent()
    {
        return m_isSupplyPercent;
    }

    /**
     * Set variable m_isSupplyPercent
     *
     * @param _isSupplyPercent the isSupplyPercent to set
     */
    public void setSupplyPercent(boolean _isSupplyPercent)
    {
        this.m_isSupplyPercent = _isSupplyPercent;
    }

    /**
     * Get supply percent; derived from m_energy if supply is not given in percent
     *
     * @param _isResult whether the value is rounded as a result
     * @return the supply percent
     */
    public double getPercent(boolean _isResult)
    {
        double sp = m_percent;
        // When the input is energy, the percent is its share of the unit's yearly need, for
        // example 1500 of 3000 gives 50; a need of 0 yields infinity or NaN in double arithmetic.
        if (!m_isSupplyPercent)
        {
            double necc_energy = this.m_globalSystem.getUnit().getYearlyHotWaterEnergyNecc(false);
            sp = (m_energy / necc_energy) * 100.0;
        }

        return DMath.roundResult(sp, _isResult);
    }

    /**
     * Set variable m_percent
     *
     * @param _percent the percent to set
     */
    public void setPercent(double _percent)
    {
        this.m_percent = _percent;
    }

    /**
     * Get supplied energy; derived from m_percent if supply is given in percent
     *
     * @param _isResult whether the value is rounded as a result
     * @return the supplied energy
     */
    public double getEnergy(boolean _isResult)
    {
        double sener = m_energy;
        if (m_isSupplyPercent)
        {
            double perc = m_percent;
            Unit unit = this.m_globalSystem.getUnit();
            double heating_season = ProjectData.getHeatingSeason(unit.getProject());

            // The heating season is taken as a share of 12; with 8 and a percent of 60,
            // ONLY_HEATING_SEASON gives 40 and ONLY_OUTSIDE_HEATING_SEASON gives 20, while other
            // profiles keep 60.
            if (this.m_simpleProfile == SimpleHWSUsageProfileEn.ONLY_HEATING_SEASON)
            {
                perc = perc * (heating_season / 12.0);
            }
            else if (this.m_simpleProfile == SimpleHWSUsageProfileEn.ONLY_OUTSIDE_HEATING_SEASON)
            {
                perc = perc * (1 - (heating_season / 12.0));
            }
            double necc_energy = unit.getYearlyHotWaterEnergyNecc(false);

            // Continuing the example, a yearly need of 3000 at 40 percent gives 1200.
            sener = (perc / 100) * necc_energy;
        }
        return DMath.roundResult(sener, _isResult);
    }

    /**
     * Set variable m_energy
     *
     * @param _energy the energy to set
     */
    public void setEnergy(double _energy)
    {
        this.m_energy = _energy;
    }

    /**
     * Get variable m_isDefaultYield
     *
     * @return the m_isDefaultYield
     */
    public boolean isDefaultYield()
    {
        return m_isDefaultYield;
    }

    /**
     * Set variable m_isDefaultYield
     *
     * @param _isDefaultYield the isDefaultYield to set
     */
    public void setDefaultYield(boolean _isDefaultYield)
    {
        this.m_isDefaultYield = _isDefaultYield;
    }

    public double getQusable()
    {
        double val = 0.0;
        // Cleared first so that a call ending in the non-heat-pump branch reports false.
        m_qusableByQa = false;

        // system types up to 13 are heat pumps
        if (this.m_globalSystem.getSystemType() <= 13)
        {
            Unit unit = this.m_globalSystem.getUnit();
            double faqs = TechnicSystemData.getHotWaterFractionForSystem(this, unit, true, true);

            double hwTotal = unit.getYearlyHotWaterEnergyNecc(false);

            int equalParts = this.m_globalSystem.getNumberEqualParts();

            // Upper bound: the system's hot water fraction times the yearly need, for example 0.8
            // times 2500 gives 2000.
            double max = faqs * hwTotal;

            if (m_profile == HeatPumpHWSQusProfileEn._UNKNOWN)
            {
                val = max;
                m_qusableByQa = true;
            }
            else
            {
                // With a known profile the usable heat is the reference value per day over 365
                // days times the number of equal parts, for example 5 times 365 times 1 gives
                // 1825.
                double qref = m_profile.toQref();
                double max_pump = qref * 365 * (equalParts);
                val = max_pump;
            }

            // The cap keeps the result within the fraction-based bound; with 2 equal parts the
            // example gives 3650, which is cut to 2000 and sets the flag.
            if (val > max)
            {
                val = max;
                m_qusableByQa = true;
            }
        }

        return DMath.roundf(val, 2);
    }

    public boolean qusableByQa()
    {
        return m_qusableByQa;
    }

    public double getEren()
    {
        return this.getEren(false);
    }

    public double getEren(boolean _ignoreUseHeatPump)
    {
        // Without a fuel there is nothing to rate, so the renewable amount is 0.
        Fuel fuel = m_globalSystem.getFuel();
        if (fuel == null)
        {
            return 0;
        }

        boolean fuelIsRenewable = false;
        boolean heatPumpRenewable = false;

        // A fuel with zero CO2 factor counts as renewable.
        if (fuel.fco2 == 0.0)
        {
            fuelIsRenewable = true;
        }

        if (m_globalSystem.getSystemType() <= 13)
        {
            heatPumpRenewable = true;
        }

        double enerTotal = 0.0;

        // For renewable fuel the amount is the delivered hot water divided by the corrected
        // efficiency in percent, for example 0.8 times 2000 over 80 times 100 gives 2000; an
        // efficiency of 0 or less leaves 0.
        if (fuelIsRenewable)
        {
            Globals.coreWorker.getActiveProject();
            Unit unit = this.m_globalSystem.getUnit();

            double faqs = TechnicSystemData.getHotWaterFractionForSystem(this, unit, false, true);

            double hwTotal = unit.getYearlyHotWaterEnergyNecc(false);

            double coorYield = getCorrectedEfficiency();

            if (coorYield > 0)
            {
                enerTotal = (faqs * hwTotal) / coorYield * 100.0;
            }
        }

        // For system types up to 13, with the flag or the override, and an efficiency factor of at
        // least 2.5, this replaces any fuel result: usable heat times one minus the inverse
        // factor, for example 1800 at 300 percent gives 1800 times two thirds, 1200.
        if (heatPumpRenewable
                && (_ignoreUseHeatPump || this.m_useHeatPumpEren)
                && ((getCorrectedEfficiency() / 100.0) >= 2.5))
        {
            enerTotal = getQusable() * (1 - (1 / (getCorrectedEfficiency() / 100.0)));
        }

        return DMath.roundf(enerTotal, 2);
    }

    public double getErenExp()
    {
        return 0.0;        
    }
    
    
    public double getCorrectedEfficiency()
    {
        double coorYield = 0.0;
        
        // Without a unit the newest model is assumed, which sends the calculation to the
        // default-yield branch.
        CalculationModelEn calculationModelEn = CalculationModelEn.eJUL_2021;
        Unit unit = this.getGlobalSys().getUnit();
        if ( unit != null )
            calculationModelEn = AddonsKernel.getCalculationMethod(unit);
        
        // The stored efficiency is used as is only for entered yields under models older than
        // eJUL_2021; this call may also rewrite m_efficiency.
        if (!m_isDefaultYield && calculationModelEn.toValue() < CalculationModelEn.eJUL_2021.toValue())
            coorYield = getEfficiency();
        else
        {
            double age = this.m_globalSystem.getAge();
            int type = this.m_globalSystem.getSystemType();
            Fuel fuel = this.m_globalSystem.getFuel();
            Calendar cal = Calendar.getInstance();

            // The install year, or the current year without an install date, selects the default
            // yield from project data.
            if (this.m_globalSystem.getInstallDate(true) != null)
                cal.setTime(this.m_globalSystem.getInstallDate(true));
            else
                cal.setTime(new Date());

            int year = cal.get(Calendar.YEAR);
            
            double seff = getEfficiency() / 100.0;
            
            // A default yield passes 0 as the system's own efficiency to the lookup.
            if ( m_isDefaultYield )
                seff = 0.0;
            
            coorYield = ProjectData.getDefaultSystemYieldFromData(type, age, year, fuel, seff, 0.0, calculationModelEn) * 100.0;
            // If the lookup returns 0, the entered efficiency is the fallback; with a default
            // yield that fallback is also 0.
            if (coorYield == 0)
                coorYield = seff * 100.0;
        }
        
        // When the unit and the system both request the potential reduction test, the result is
        // raised to at least the reference hot water yield, converted to percent.
        if ( this.m_globalSystem.getUnit() != null 
          && unit.mIsTestPotentialSystemReduction
          && m_globalSystem.mTestSystemPotentialReduction)
        {
            double refEff = ProjectData.getHWRefYield(m_globalSystem.getSystemType(), m_globalSystem.getFuel());
            refEff *= 100.0;
            if ( coorYield < refEff )
                coorYield = refEff;
        }

        return coorYield;
    }
    
    public double getCorrectedEfficiencyWithPipeInsulation()
    {
        double eff = getCorrectedEfficiency();

        boolean pipeInsulated = false;

        // Insulation comes either from the unit's hot water insulation setting or from the stored
        // value being 10 or more.
        if (this.m_pipeInsulationFromFraction)
        {
            if (this.m_globalSystem.getUnit().isHwInsulationRt025())
                pipeInsulated = true;
        }
        else
        {
            if (this.m_pipeInsulation >= 10)
                pipeInsulated = true;
        }

        // Uninsulated pipes cut the corrected efficiency by ten percent, for example 90 becomes
        // 81.
        if (!pipeInsulated)
            eff = eff * 0.9;
        
        return eff;
    }
    
    public SimpleHWSUsageProfileEn getSimpleProfile()
    {
        return m_simpleProfile;
    }   

    public void setSimpleProfile(SimpleHWSUsageProfileEn _simpleProfile)
    {
        this.m_simpleProfile = _simpleProfile;
    }
    
}
